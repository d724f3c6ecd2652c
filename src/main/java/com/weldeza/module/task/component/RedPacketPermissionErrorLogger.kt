/*
 * Logs one fixed "Permissions" debug line on a permission-request error and ignores the throwable.
 */
package com.weldeza.module.task.component

import lib.base.common.log.Logger

object RedPacketPermissionErrorLogger : (Throwable) -> Unit {

    override fun invoke(error: Throwable) {
        Logger.tag("Permissions").d("requestPermission onError")
    }
}
