/*
 * Bridge handler that logs entry, then passes the raw payload string, the JavaScript callback, the
 * web view and the ad container to WVJBWebViewHelper.showCustomerRender.
 */
package com.weldeza.module.task.component

import android.view.ViewGroup

import androidx.fragment.app.Fragment

import lib.base.common.log.Logger.DebugLog

import wendu.webviewjavascriptbridge.WVJBWebView

/**
 * 自定义渲染广告处理器
 * 
 * 职责：处理 JavaScript 层的显示自定义渲染广告对话框请求，异常被忽略
 */
class CustomRenderAdHandler<T, R>(
    private val fragment: Fragment,
    private val webView: WVJBWebView,
    private val container: ViewGroup
) : WVJBWebView.WVJBHandler<Any, Any> {
    
    override fun handler(s: Any, defaultCallback: WVJBWebView.WVJBResponseCallback<Any>) {
        DebugLog.tag(WVJBWebViewHelper.TAG).log("==========showCustomerRenderAdDialog==enter")
        try {
            // This handler never calls defaultCallback itself; any reply to the page comes from
            // showCustomerRender, and a throwable raised here is dropped without a reply.
            WVJBWebViewHelper.showCustomerRender(fragment, s.toString(), defaultCallback, webView, container)
        } catch (throwable: Throwable) {
            // 忽略异常
        }
    }
}
