package com.weldeza.module.task.component

import x.a.a

internal object PermissionErrorHandler : (Throwable) -> Unit {
    override fun invoke(it: Throwable) {
        a.q("Permissions").d("requestPermission onError")
    }
}
