/*
 * Three optional, mutable lists of ActivityEntity: normal, wheel and banner.
 */
package com.weldeza.module.walk.data

data class NewActivityAll(
    val normal_activity: MutableList<ActivityEntity>? = null,
    val wheel_activity: MutableList<ActivityEntity>? = null,
    val banner_activity: MutableList<ActivityEntity>? = null
)
