/*
 * Shares a web page to WeChat with the title, summary, url and image URL from the page's JSON. It
 * answers "1" when a url was given and "0" otherwise.
 */
package com.weldeza.module.task.component

import com.weldeza.module.share.ShareUntil
import org.json.JSONObject

internal object ShareHandler : ZmX5WebView.JsHandler<Any, Any> {
    override fun handle(data: Any, callback: ZmX5WebView.JsCallback<Any>) {
        val json = JSONObject(data.toString())
        // Each field falls back to an empty string when its key is absent, so only the url decides
        // whether sharing happens.
        val title = if (json.has("title")) {
            json.getString("title")!!
        } else {
            ""
        }
        val summary = if (json.has("summary")) {
            json.getString("summary")!!
        } else {
            ""
        }
        val url = if (json.has("url")) {
            json.getString("url")!!
        } else {
            ""
        }
        val imgUrl = if (json.has("imgUrl")) {
            json.getString("imgUrl")!!
        } else {
            ""
        }
        // For example, {"title":"a"} leaves url empty, so sharing is skipped and the answer is
        // "0".
        if (url.isNotEmpty()) {
            ShareUntil.shareWebpageToWx(url, title, summary, imgUrl)
            callback.onResult("1")
        } else {
            callback.onResult("0")
        }
    }
}
