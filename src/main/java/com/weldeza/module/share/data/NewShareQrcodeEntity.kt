/*
 * Wraps one Entity with an integer switch that defaults to 1 when omitted.
 */
package com.weldeza.module.share.data

data class NewShareQrcodeEntity(
    val switch:Int = 1,
    val data: Entity
)
