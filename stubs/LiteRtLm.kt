/*
 * Stand-in for LiteRT-LM's Engine and Conversation (com.google.ai.edge.litertlm), whose natives
 * run on Android devices only and whose model can't be had here. Test class path only: it takes
 * the real classes' place in runs here, with the real signatures that the app calls. The real
 * EngineConfig, ConversationConfig and Message classes are used as they are.
 */
package com.google.ai.edge.litertlm

import java.io.File
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class Engine(val engineConfig: EngineConfig) : AutoCloseable {
    var isInitialized = false
        private set

    /** Fails like the real engine when the model file is missing or empty. */
    fun initialize() {
        if (File(engineConfig.modelPath).length() == 0L) {
            throw LiteRtLmJniException("Failed to load the model at ${engineConfig.modelPath}")
        }
        isInitialized = true
    }

    fun createConversation(conversationConfig: ConversationConfig = ConversationConfig()): Conversation {
        check(isInitialized) { "Engine is not initialized" }
        return Conversation(conversationConfig)
    }

    override fun close() {
        isInitialized = false
    }
}

class Conversation(private val config: ConversationConfig) : AutoCloseable {
    var isAlive = true
        private set

    /** Streams, word by word, a reply made from the system instruction and the text. */
    fun sendMessageAsync(message: String, extraContext: Map<String, Any> = emptyMap()): Flow<Message> = flow {
        check(isAlive) { "Conversation is closed" }
        val reply = "Offline reply (${config.systemInstruction}, after ${config.initialMessages.size} earlier turns) to:\n\n$message"
        reply.split(" ").forEachIndexed { i, word ->
            delay(WORD_DELAY_MILLIS)
            emit(Message.model(if (i == 0) word else " $word"))
        }
    }

    override fun close() {
        isAlive = false
    }

    companion object {
        /** Time between two words of a reply; tests that stop a reply mid-way lengthen it. */
        @Volatile
        var WORD_DELAY_MILLIS = 40L
    }
}
