package com.telledor.gemmatest.engine

import com.google.ai.edge.litertlm.Backend
import com.google.ai.edge.litertlm.Conversation
import com.google.ai.edge.litertlm.ConversationConfig
import com.google.ai.edge.litertlm.Engine
import com.google.ai.edge.litertlm.EngineConfig
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/** The app's one LiteRT-LM engine, built from the downloaded model file on first use. */
class EngineHolder(private val modelFile: File) {
    private val lock = Mutex()

    @Volatile
    private var engine: Engine? = null

    val isReady: Boolean get() = engine != null

    /** Creates and initializes the engine off the main thread; a no-op once it is ready. */
    suspend fun warmup(): Engine = lock.withLock {
        engine ?: withContext(Dispatchers.IO) {
            Engine(EngineConfig(modelFile.path, Backend.CPU())).also { it.initialize() }
        }.also { engine = it }
    }

    suspend fun createConversation(config: ConversationConfig): Conversation {
        val ready = warmup()
        return withContext(Dispatchers.IO) { ready.createConversation(config) }
    }
}
