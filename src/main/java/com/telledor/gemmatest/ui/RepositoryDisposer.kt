package com.telledor.gemmatest.ui

import androidx.compose.runtime.DisposableEffectResult
import com.telledor.gemmatest.repository.ChatRepository

/**
 * Closes the given [ChatRepository] when disposed from a [DisposableEffect].
 */
class RepositoryDisposer(private val repository: ChatRepository) : DisposableEffectResult {
    override fun dispose() {
        // Runs when the effect leaves composition or its keys change.
        repository.close()
    }
}
