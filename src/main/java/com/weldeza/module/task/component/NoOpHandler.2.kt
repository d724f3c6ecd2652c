/*
 * Placeholder bridge handler that does nothing with the payload and never calls the callback, so
 * the page receives no reply.
 */
package com.weldeza.module.task.component

import wendu.webviewjavascriptbridge.WVJBWebView

/**
 * 空操作处理器（无状态）
 * 
 * 设计原则：
 * 1. 完全无状态，占位符
 * 2. 单例模式
 * 
 * 职责：不做任何业务处理的占位符
 */
class NoOpHandler<T, R> : WVJBWebView.WVJBHandler<Any, Any> {
    
    override fun handler(s: Any, callBack: WVJBWebView.WVJBResponseCallback<Any>) {
        // 空实现，不做任何事
    }
    
    companion object {
        val instance = NoOpHandler<Any, Any>()
    }
}
