/*
 * Bridge handler that reads title, summary, url and imgUrl from the JSON payload, sets each absent
 * field to an empty string, and shares a webpage through ShareUntil.shareWebpageToWx. Only url is
 * required: the reply is "1" after sharing and "0" when url is absent or empty.
 */
package com.weldeza.module.task.component

import com.weldeza.module.share.ShareUntil

import lib.base.common.log.Logger.DebugLog

import org.json.JSONObject

import wendu.webviewjavascriptbridge.WVJBWebView

/**
 * 文本分享处理器（无状态）
 * 
 * 设计原则：
 * 1. 完全无状态，单例模式
 * 2. 使用 ShareUntil 的微信分享功能
 * 
 * 职责：处理 JavaScript 层的文本分享请求
 * 接口格式：{"title":"标题","summary":"摘要","url":"链接","imgUrl":"图片"}
 */
class ShareTextHandler<T, R> : WVJBWebView.WVJBHandler<Any, Any> {
    
    override fun handler(s: Any, defaultCallback: WVJBWebView.WVJBResponseCallback<Any>) {
        // Malformed JSON throws here, and with no catch the callback is not invoked.
        val jsonObject = JSONObject(s.toString())
        // The whole payload is logged before any field is checked.
        DebugLog.tag("Tag280").log("newShareTextToWx data=$jsonObject")
        
        val title = if (jsonObject.has("title")) jsonObject.getString("title") else ""
        val summary = if (jsonObject.has("summary")) jsonObject.getString("summary") else ""
        val url = if (jsonObject.has("url")) jsonObject.getString("url") else ""
        val imgUrl = if (jsonObject.has("imgUrl")) jsonObject.getString("imgUrl") else ""
        
        if (url.isNotEmpty()) {
            ShareUntil.shareWebpageToWx(url, title, summary, imgUrl)
            defaultCallback.onResult("1")
        } else {
            defaultCallback.onResult("0")
        }
    }
    
    companion object {
        val instance = ShareTextHandler<Any, Any>()
    }
}
