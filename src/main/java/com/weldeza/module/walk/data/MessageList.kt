/*
 * Wraps an optional list of WalkMessage items, null by default.
 */
package com.weldeza.module.walk.data

data class MessageList(val list: List<WalkMessage>? = null)
