/*
 * Checks under Robolectric that ChatRepository.sendMessage reports a failed turn through its last
 * callback as (text, deleted, online) and stores no message for it.
 */
package com.telledor.gemmatest

import androidx.test.core.app.ApplicationProvider
import com.telledor.gemmatest.repository.ChatRepository
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ChatRepositoryTest {
    private val app = ApplicationProvider.getApplicationContext<NovaApplication>()
    private val repository = ChatRepository(app, app.engineHolder, app.onlineChatClient)
    /**
     * Holds the error callback's arguments in call order, so the test can compare the whole list
     * and the last entry.
     */
    private val errors = mutableListOf<Triple<String, Boolean, Boolean>>()

    @After
    fun close() = repository.close()

    @Test
    fun aFailedTurnIsRemovedAndReported() = runBlocking {
        // No model file here, so the engine fails to start.
        var id = 0L
        // The id is null, so the new conversation's id reaches the test only through the first
        // callback.
        repository.sendMessage("Hello", "General", false, null, { id = it }, {}, { text, deleted, online -> errors.add(Triple(text, deleted, online)) })
        assertEquals(listOf(Triple("Hello", false, false)), errors)
        assertEquals(emptyList<Any>(), repository.loadMessages(id))

        repository.deleteConversation(id)
        // The conversation was just deleted, and online is true, so both flags in the report must
        // be true.
        repository.sendMessage("Again", "General", true, id, {}, {}, { text, deleted, online -> errors.add(Triple(text, deleted, online)) })
        assertEquals(Triple("Again", true, true), errors.last())
    }
}
