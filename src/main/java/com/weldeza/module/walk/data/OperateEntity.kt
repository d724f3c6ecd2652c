package com.weldeza.module.walk.data

/** A timed popup: shown between start_time and end_time ("HH:mm:ss") with dialog_probability percent. */
data class OperateEntity(
    val id: Int = 0,
    val coin: Int = 0,
    val coin_id: Int = 0,
    val dialog_probability: Int = 0,
    val dialog_type: Int = 0,
    val page_url: String = "",
    val start_time: String = "",
    val end_time: String = "",
    val is_receive: Int = 0
)
