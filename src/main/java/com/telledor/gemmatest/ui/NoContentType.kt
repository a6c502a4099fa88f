package com.telledor.gemmatest.ui

import com.telledor.gemmatest.model.ChatMsg

/**
 * The `contentType` lambda for the `itemsIndexed` call of the main chat list.
 *
 * All rows share the same content type, so after looking up the item this always returns `null`.
 */
class NoContentType(private val items: List<ChatMsg>) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Indexing keeps ItemKeyFunction's out-of-range failure; the looked-up value itself is
        // discarded.
        items[index]
        return null
    }
}
