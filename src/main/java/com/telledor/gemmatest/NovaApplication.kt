/*
 * Creates one shared on-device engine holder and one online client per process, each built lazily
 * on first read, so startup constructs neither.
 */
package com.telledor.gemmatest

import android.app.Application
import com.telledor.gemmatest.engine.EngineHolder
import com.telledor.gemmatest.engine.ModelDownloader
import com.telledor.gemmatest.repository.OnlineChatClient

/** Holds the app-wide on-device engine and online client. */
class NovaApplication : Application() {
    val engineHolder by lazy { EngineHolder(ModelDownloader(this).modelFile) }
    val onlineChatClient by lazy { OnlineChatClient() }
}
