/*
 * Coin amount parsed from the plane and jump reward responses.
 */
package com.weldeza.module.task.data

data class GameCoinEntity (val coin:Int)
