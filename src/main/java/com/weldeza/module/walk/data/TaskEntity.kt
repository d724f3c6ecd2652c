/*
 * A task id and its receive_coin_status; coin is null by default.
 */
package com.weldeza.module.walk.data

data class TaskEntity(val id: Int = 0, val receive_coin_status: Int = 0, val coin: Int? = null)
