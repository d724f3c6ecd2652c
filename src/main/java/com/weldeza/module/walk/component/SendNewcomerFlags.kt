/*
 * Broadcasts false on the NEWCOMER bus channel twice, suspending one second after each broadcast.
 */
package com.weldeza.module.walk.component

import com.jeremyliao.liveeventbus.LiveEventBus
import kotlinx.coroutines.delay

suspend fun sendNewcomerFlags(){
    repeat(2){
        LiveEventBus.get("NEWCOMER", Boolean::class.java).broadcast(false)
        delay(1000)
    }
}
