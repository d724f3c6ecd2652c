/*
 * Posted to the main thread, it re-enters Looper.loop() after any throwable escapes it; the
 * looping flag makes later runs return at once.
 */
package com.base.common

import android.os.Looper

object LooperLoopRunnable : Runnable {
    private var looping = false
    override fun run() {
        if (looping) return
        looping = true
        //主线程出现异常后重新进入消息循环
        while (true) {
            try {
                Looper.loop()
            } catch (e: Throwable) {
                e.message
            }
        }
    }
}
