/*
 * Bridge handler that ignores its payload and shows the newcomer dialog for the injected fragment,
 * replying "1" once showNewComerDialog returns and "0" if it throws.
 */
package com.weldeza.module.task.component

import androidx.fragment.app.Fragment

import wendu.webviewjavascriptbridge.WVJBWebView

/**
 * 显示奖励处理器
 * 
 * 设计原则：
 * 1. 依赖 Fragment（需要构造函数注入）
 * 2. 使用项目现有的 WVJBWebViewHelper
 * 
 * 职责：处理 JavaScript 层的显示新人奖励请求
 */
class ShowRewardHandler<T, R>(
    private val fragment: Fragment
) : WVJBWebView.WVJBHandler<Any, Any> {
    
    override fun handler(s: Any, defaultCallback: WVJBWebView.WVJBResponseCallback<Any>) {
        try {
            WVJBWebViewHelper.showNewComerDialog(fragment)
            defaultCallback.onResult("1")
        } catch (e: Throwable) {
            defaultCallback.onResult("0")
        }
    }
}
