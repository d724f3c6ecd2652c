/*
 * Function object used as an error callback; it logs a fixed debug line under the Permissions tag
 * and drops the throwable.
 */
package com.weldeza.module.task.component

import lib.base.common.log.Logger

internal object PermissionErrorHandler : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        Logger.tag("Permissions").d("requestPermission onError")
    }
}
