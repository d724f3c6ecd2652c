/*
 * A position's coin with is_random and is_get flags, all zero by default.
 */
package com.weldeza.module.walk.data

data class RandomCoin(val position: Int = 0, val is_random: Int = 0, val coin: Int = 0, val is_get: Int = 0)
