package com.rr.walk.data

/** The step count the server hands out at the start of a day. */
data class InitStepModel(
    var initStep: Int? = null
)
