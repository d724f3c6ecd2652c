/*
 * Immutable record of one user's rank, step count, avatar, nickname and sex code, which defaults
 * to 0.
 */
package com.weldeza.module.walk.data

data class UserRank(
    val avatar: String,
    val nickname: String,
    val rank: Int,
    val sex: Int = 0,
    val steps: Int
)
