/*
 * Launches a mini program from the app id and path in the page's JSON, then notifies the page
 * through its success handler with the given id.
 */
package com.weldeza.module.task.component

import com.weldeza.module.share.ShareUntil
import org.json.JSONObject

internal class AutoDownloadHandler(private val webView: ZmX5WebView) : ZmX5WebView.JsHandler<Any, Any> {
    override fun handle(data: Any, callback: ZmX5WebView.JsCallback<Any>) {
        val json = JSONObject(data.toString())
        val id = json.getString("id")
        val appId = json.getString("appId")
        val path = json.getString("path")
        ShareUntil.launchMiniProgram(appId, path)
        // Missing keys throw in getString before this point.
        if (!id.isNullOrEmpty()) {
            webView.callHandler("openAutoDownloadSuccess", id)
        }
    }
}
