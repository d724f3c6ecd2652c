/*
 * Stateless bridge handler that ignores its payload and replies "1"; the catch sends "0" only if
 * that first onResult call itself throws.
 */
package com.weldeza.module.task.component

import wendu.webviewjavascriptbridge.WVJBWebView

/**
 * 成功回调处理器（无状态）
 * 
 * 设计原则：
 * 1. 完全无状态，单例模式
 * 2. 仅返回成功标识
 * 
 * 职责：返回简单的成功标识
 */
class SuccessHandler<T, R> : WVJBWebView.WVJBHandler<Any, Any> {
    
    override fun handler(s: Any, defaultCallback: WVJBWebView.WVJBResponseCallback<Any>) {
        try {
            defaultCallback.onResult("1")
        } catch (e: Throwable) {
            defaultCallback.onResult("0")
        }
    }
    
    companion object {
        val instance = SuccessHandler<Any, Any>()
    }
}
