package com.rr.walk.data

/** A server switch; "1" is on. */
data class HuaweiSwitchEntity(
    var state: String? = null
)
