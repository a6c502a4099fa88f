/*
 * Appends each chunk of a text stream to fullResponse, hands the accumulated text to onToken, and
 * saves it to the message row aiMessageId every fifth chunk.
 */
package com.telledor.gemmatest.repository

import java.util.concurrent.CancellationException
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch

suspend fun sendMessageDeltas(
    repository: ChatRepository,
    deltaFlow: Flow<String>,
    errored: Ref.BooleanRef,
    fullResponse: Ref.ObjectRef<String>,
    onToken: (String) -> Unit,
    aiMessageId: Long,
) {
    var chunkCount = 0
    deltaFlow.catch { e ->
        if (e is CancellationException) throw e
        // The flow then ends normally, so callers learn of failures only through errored.
        errored.element = true
    }.collect { chunk ->
        fullResponse.element += chunk
        onToken(fullResponse.element)

        // Persist the partial response every fifth chunk
        chunkCount++
        if (chunkCount % 5 == 0) {
            repository.db.messageDao().updateMessageText(aiMessageId, fullResponse.element)
        }
    }
}
