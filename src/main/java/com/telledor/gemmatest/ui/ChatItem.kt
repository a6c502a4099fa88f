package com.telledor.gemmatest.ui

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import com.telledor.gemmatest.NovaApplication
import com.telledor.gemmatest.model.ChatMsg
import com.telledor.gemmatest.repository.ChatRepository
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job

/**
 * Renders a single chat message row for the chat list in [NovaApp].
 *
 * This is the `itemsIndexed(...)` item content body extracted into its own composable.
 */
@Composable
fun LazyItemScope.ChatItem(
    items: List<ChatMsg>,
    index: Int,
    isGenerating: MutableState<Boolean>,
    input: MutableState<String>,
    application: NovaApplication,
    messages: SnapshotStateList<ChatMsg>,
    scope: CoroutineScope,
    isOnlineMode: MutableState<Boolean>,
    waitingForFirstToken: MutableState<Boolean>,
    showColdStartNotice: MutableState<Boolean>,
    listState: LazyListState,
    activeConversationId: MutableState<Long?>,
    repository: ChatRepository,
    currentSubject: MutableState<String>,
    pendingFallbackText: MutableState<String?>,
    generationJob: MutableState<Job?>
) {
    // Index must be valid for items; an out-of-range index throws here before any handler is
    // built.
    val msg = items[index]
    // The resend handler is remembered and only rebuilt when one of these keys changes.
    val resendMessage = remember(
        input,
        application,
        isOnlineMode,
        scope,
        listState,
        repository,
        currentSubject
    ) {
        // Arguments outside the remember keys (isGenerating, messages, waitingForFirstToken,
        // showColdStartNotice, activeConversationId, pendingFallbackText, generationJob) are
        // captured from the composition that built the handler. Passing different instances later
        // has no effect until a key changes.
        ResendHandler(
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
            generationJob
        )
    }
    // While the keys are unchanged, every recomposition passes the same handler instance.
    ChatBubble(msg, resendMessage)
}
