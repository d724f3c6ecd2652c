/*
 * Holds the two counts received and limit, each defaulting to zero.
 */
package com.weldeza.module.walk.data

data class CanExchangeCoin(val received: Int = 0, val limit: Int = 0)
