package com.weldeza.module.task.component

import x.a.a

object CalendarPermissionErrorLogger : (Throwable) -> Unit {

    /**
     * The Throwable is dropped; every failure writes the same fixed debug message.
     */
    override fun invoke(error: Throwable) {
        a.q("Permissions").d("requestPermission onError")
    }
}
