package com.telledor.gemmatest.ui

import com.telledor.gemmatest.model.ChatMsg

/**
 * Returns the key for the [ChatMsg] item at [index] by applying [key] to the index and the item.
 */
class ItemKeyFunction(
    private val key: (Int, ChatMsg) -> Any,
    private val items: List<ChatMsg>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        // Index must lie within items, or the lookup throws IndexOutOfBoundsException.
        val item = items[index]
        return key(index, item)
    }
}
