package com.weldeza.gs.bean

/** A daily habit check-in; lastClockTime is the end of the day of the last check-in. */
class ClockEntity(
    var id: Int,
    var name: String,
    var isclock: Boolean,
    var lastClockTime: Long,
    var continuTime: Int
)
