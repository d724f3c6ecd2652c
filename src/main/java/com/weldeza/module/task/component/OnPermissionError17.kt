/*
 * Reports a failed permission request stream as a fixed debug log line.
 */
package com.weldeza.module.task.component

import common.log.Logger

object OnPermissionError17: (Throwable) -> Unit {
    override fun invoke(error: Throwable) {
        Logger.tag("Permissions").d("requestPermission onError")
    }

}
