/*
 * Forwards every emitted string unchanged to the wrapped collector, with no buffering or
 * transformation.
 */
package com.telledor.gemmatest.repository

import kotlinx.coroutines.flow.FlowCollector

internal class DeltaPassThroughCollector(
    private val collector: FlowCollector<String>,
) : FlowCollector<String> {
    override suspend fun emit(value: String) {
        collector.emit(value)
    }
}
