/*
 * Bridge handler that parses a JSON payload and, when "url" is present and canOpenExternally
 * accepts it, opens it through openExternalUrl. The reply is "1" whenever parsing succeeds, even
 * if the url is absent or rejected, and "0" when parsing or a typed getter throws.
 */
package com.weldeza.module.task.component

import org.json.JSONObject

import utils.webview.canOpenExternally
import utils.webview.openExternalUrl

import wendu.webviewjavascriptbridge.WVJBWebView

/**
 * 长链接处理器（无状态）
 * 
 * 设计原则：
 * 1. 完全无状态，单例模式
 * 2. 使用 WebviewUtil 中的链接校验与记录方法
 * 
 * 职责：处理 JavaScript 层的长链接记录请求
 * 接口格式：{"url":"...", "act":"...", "name":"...", "strategy_id":...}
 */
class LongUrlHandler<T, R> : WVJBWebView.WVJBHandler<Any, Any> {
    
    override fun handler(s: Any, defaultCallback: WVJBWebView.WVJBResponseCallback<Any>) {
        try {
            val jsonObject = JSONObject(s.toString())
            if (jsonObject.has("url")) {
                val url = jsonObject.getString("url")
                if (canOpenExternally(url)) {
                    openExternalUrl(url)
                    // These fields are read only when all three keys exist; a non-numeric
                    // strategy_id makes getInt throw, so the reply becomes "0" even though the url
                    // was already opened.
                    if (jsonObject.has("act") && jsonObject.has("name") && jsonObject.has("strategy_id")) {
                        val act = jsonObject.getString("act")
                        val name = jsonObject.getString("name")
                        val strategyId = jsonObject.getInt("strategy_id")
                    }
                }
            }
            defaultCallback.onResult("1")
        } catch (throwable: Exception) {
            defaultCallback.onResult("0")
        }
    }
    
    companion object {
        val instance = LongUrlHandler<Any, Any>()
    }
}
