/*
 * Serves as onError for the calendar permission request; it passes a fixed message to a.q and
 * ignores the throwable.
 */
package com.weldeza.module.task.component

import x.a.a

object PermissionErrorHandler : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        a.q("Permissions").d("requestPermission onError")
    }
}
