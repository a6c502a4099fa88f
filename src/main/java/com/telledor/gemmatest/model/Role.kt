package com.telledor.gemmatest.model

/** Who sent a chat message. */
enum class Role { USER, AI }
