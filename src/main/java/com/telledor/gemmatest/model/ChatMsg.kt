package com.telledor.gemmatest.model

/** A single chat turn. */
data class ChatMsg(val role: Role, val text: String, val streaming: Boolean = false)
