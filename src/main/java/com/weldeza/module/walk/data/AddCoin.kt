package com.weldeza.module.walk.data

/** A coin claimed at a bubble position; isDouble is the claim's add_double flag. */
data class AddCoin(val position: Int, val coin: Int, val isDouble: Int = 0)
