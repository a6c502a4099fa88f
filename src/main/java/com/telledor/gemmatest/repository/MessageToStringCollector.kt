/*
 * Adapts a string collector to accept Message values, forwarding each message's toString() result
 * downstream.
 */
package com.telledor.gemmatest.repository

import com.google.ai.edge.litertlm.Message
import kotlinx.coroutines.flow.FlowCollector

internal class MessageToStringCollector(
    private val collector: FlowCollector<String>,
) : FlowCollector<Message> {
    override suspend fun emit(value: Message) {
        collector.emit(value.toString())
    }
}
