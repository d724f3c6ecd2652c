/*
 * Bridge handler that turns the payload into a string and passes it with the fragment, the
 * callback and the web view to WVJBWebViewHelper.showDialog; replying to the page is left entirely
 * to that helper.
 */
package com.weldeza.module.task.component

import androidx.fragment.app.Fragment

import wendu.webviewjavascriptbridge.WVJBWebView

/**
 * WebView 调用处理器
 * 
 * 设计原则：
 * 1. 依赖 Fragment 和 WebView（需要构造函数注入）
 * 2. 使用项目现有的 WVJBWebViewHelper
 * 
 * 职责：处理 JavaScript 层的 WebView 调用请求
 */
class WebViewCallHandler<T, R>(
    private val fragment: Fragment,
    private val webView: WVJBWebView
) : WVJBWebView.WVJBHandler<Any, Any> {
    
    override fun handler(s: Any, defaultCallback: WVJBWebView.WVJBResponseCallback<Any>) {
        val data = s.toString()
        WVJBWebViewHelper.showDialog(fragment, data, defaultCallback, webView)
    }
}
