package com.rr.walk.data

/** A bottom tab: its title and router path (query string allowed). */
data class NavTabEntity(
    var name: String = "",
    var path: String = ""
)
