/*
 * Adapts the shared chat state into a one-argument callback that the chat bubble can call with
 * just the message text. It keeps references to the state holders themselves, not their values, so
 * each call sees whatever those holders contain at that moment. ChatItem remembers it keyed only
 * on some of these arguments, so the rest stay as first captured until one of those keys changes.
 */
package com.telledor.gemmatest.ui

import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.telledor.gemmatest.NovaApplication
import com.telledor.gemmatest.model.ChatMsg
import com.telledor.gemmatest.repository.ChatRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * A reusable instance of the `(text) -> Unit` resend-message lambda that [ChatItem] passes to
 * [ChatBubble]. Each invocation delegates to the `resendMessage` function of [NovaApp]
 * with all the captured state/dependencies.
 */
class ResendHandler(
    private val isGenerating: MutableState<Boolean>,
    private val input: MutableState<String>,
    private val application: NovaApplication,
    private val messages: SnapshotStateList<ChatMsg>,
    private val scope: CoroutineScope,
    private val isOnlineMode: MutableState<Boolean>,
    private val waitingForFirstToken: MutableState<Boolean>,
    private val showColdStartNotice: MutableState<Boolean>,
    private val listState: LazyListState,
    private val activeConversationId: MutableState<Long?>,
    private val repository: ChatRepository,
    private val currentSubject: MutableState<String>,
    private val pendingFallbackText: MutableState<String?>,
    private val generationJob: MutableState<Job?>
) : (String) -> Unit {
    /**
     * Holds no per-call state, so repeated or concurrent invocations differ only in the text
     * passed.
     */
    override fun invoke(text: String) {
        // Argument order must match resendMessage exactly, because several arguments share the
        // type MutableState<Boolean> and a swap would still compile.
        resendMessage(
            isGenerating,
            input,
            application,
            messages,
            scope,
            isOnlineMode,
            waitingForFirstToken,
            showColdStartNotice,
            listState,
            activeConversationId,
            repository,
            currentSubject,
            pendingFallbackText,
            generationJob,
            text
        )
    }
}
