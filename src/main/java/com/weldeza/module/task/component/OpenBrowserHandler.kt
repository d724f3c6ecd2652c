/*
 * Bridge handler that reads a JSON "url" and, if it is non-empty, opens it with an ACTION_VIEW
 * intent from the current activity; the callback is not invoked on any path.
 */
package com.weldeza.module.task.component

import android.content.Intent
import android.net.Uri

import lib.base.common.router.AdPresenter

import org.json.JSONObject

import wendu.webviewjavascriptbridge.WVJBWebView

/**
 * 打开浏览器处理器（无状态）
 * 
 * 设计原则：
 * 1. 完全无状态，单例模式
 * 2. 使用 Intent 调用系统浏览器
 * 
 * 职责：处理 JavaScript 层的打开浏览器请求
 * 接口格式：{"url":"https://example.com"}
 */
class OpenBrowserHandler<T, R> : WVJBWebView.WVJBHandler<Any, Any> {
    
    override fun handler(s: Any, defaultCallback: WVJBWebView.WVJBResponseCallback<Any>) {
        val jsonObject = JSONObject(s.toString())
        // A missing "url" makes getString throw out of handler before any intent is built.
        val url = jsonObject.getString("url")
        if (url.isNotEmpty() && jsonObject.has("url")) {
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            // If there is no current activity, the safe call skips startActivity and nothing
            // opens.
            AdPresenter.getCurrentActivity()?.startActivity(intent)
        }
    }
    
    companion object {
        val instance = OpenBrowserHandler<Any, Any>()
    }
}
