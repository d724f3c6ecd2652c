/*
 * Function object used as a permission-request error callback; it logs a fixed debug line under
 * the "Permissions" tag and ignores the throwable's details.
 */
package com.weldeza.module.task.component

import app.logging.Logger

/**
 * 权限错误处理器
 * 
 * 设计职责：
 * - 记录权限请求错误日志
 * - 不控制业务流程
 */
class PermissionErrorLogger : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        Logger.tag("Permissions").d("requestPermission onError")
    }
    
    companion object {
        val instance = PermissionErrorLogger()
    }
}
