/*
 * Error callback for a permission request that only logs the failure.
 */
package com.weldeza.module.task.component

import util.log.TagLogger

object PermissionErrorHandler : Function1<Throwable, Unit> {

    override fun invoke(it: Throwable) {
        TagLogger.tag("Permissions").d("requestPermission onError")
    }
}
