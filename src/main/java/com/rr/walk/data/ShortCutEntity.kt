package com.rr.walk.data

/** A launcher shortcut offered by the server; higher sort comes first. */
data class ShortCutEntity(
    var id: Int = 0,
    var text: String = "",
    var icon_url: String = "",
    var target_url: String = "",
    var sort: Int? = null
)
