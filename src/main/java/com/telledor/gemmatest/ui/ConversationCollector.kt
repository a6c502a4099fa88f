package com.telledor.gemmatest.ui

import androidx.compose.runtime.snapshots.SnapshotStateList
import com.telledor.gemmatest.data.ConversationEntity
import kotlinx.coroutines.flow.FlowCollector

/**
 * A [FlowCollector] that mirrors an incoming list of [ConversationEntity] values into a
 * [SnapshotStateList], replacing the list's contents on each emission.
 */
class ConversationCollector(
    private val conversations: SnapshotStateList<ConversationEntity>
) : FlowCollector<List<ConversationEntity>> {
    override suspend fun emit(value: List<ConversationEntity>) {
        // Clearing first means an empty emission empties the list, and entries missing from the
        // new value are always dropped.
        conversations.clear()
        conversations.addAll(value)
    }
}
