/*
 * Bridge handler that reads id, appId and path from the JSON payload, launches the mini program
 * through ShareUntil, then notifies the page by calling its "openAutoDownloadSuccess" handler with
 * the id.
 */
package com.weldeza.module.task.component

import com.weldeza.module.share.ShareUntil

import org.json.JSONObject

import wendu.webviewjavascriptbridge.WVJBWebView

/**
 * 打开自动下载处理器
 * 
 * 设计原则：
 * 1. 依赖 WVJBWebView（JavaScript 接口回调）
 * 2. 使用 ShareUntil 按 appId 和 path 打开
 * 
 * 职责：处理 JavaScript 层的打开自动下载请求
 * 接口格式：{"id":"download-123","appId":"wxappid","path":"/pages/index"}
 */
class OpenAutoDownloadHandler<T, R>(
    private val webView: WVJBWebView
) : WVJBWebView.WVJBHandler<Any, Any> {
    
    override fun handler(s: Any, defaultCallback: WVJBWebView.WVJBResponseCallback<Any>) {
        // There is no try block, so malformed JSON or a missing key throws out of handler before
        // launchMiniProgram is reached.
        val jsonObject = JSONObject(s.toString())
        val id = jsonObject.getString("id")
        val appId = jsonObject.getString("appId")
        val path = jsonObject.getString("path")
        
        ShareUntil.launchMiniProgram(appId, path)
        
        // getString never returns null, so only an empty id skips the notification.
        if (!id.isNullOrEmpty()) {
            webView.callHandler("openAutoDownloadSuccess", id)
        }
    }
}
