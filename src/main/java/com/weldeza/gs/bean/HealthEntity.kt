/*
 * The no-argument constructor lets JSON readers create the object and fill its fields; the
 * three-argument constructor leaves add_time empty.
 */
package com.weldeza.gs.bean

/** A food preset or a meal record of a day (kept as JSON in the prefs). */
class HealthEntity() {
    var titile: String = ""
    var icon: Int = 0
    var power: Float = 0f
    var add_time: String = ""

    constructor(title: String, icon: Int, power: Float) : this() {
        this.titile = title
        this.icon = icon
        this.power = power
    }
}
