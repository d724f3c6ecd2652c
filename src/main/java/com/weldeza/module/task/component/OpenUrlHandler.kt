/*
 * Opens the page's url with an ACTION_VIEW intent from the current activity. A missing or empty
 * url, or no current activity, does nothing, and the callback is never answered.
 */
package com.weldeza.module.task.component

import android.content.Intent
import android.net.Uri
import core.base.app.helper.AdPresenter
import org.json.JSONObject

internal object OpenUrlHandler : ZmX5WebView.JsHandler<Any, Any> {
    override fun handle(data: Any, callback: ZmX5WebView.JsCallback<Any>) {
        val json = JSONObject(data.toString())
        // optString gives an empty string for a missing key instead of throwing.
        val url = json.optString("url")
        if (url.isNotEmpty() && json.has("url")) {
            val uri = Uri.parse(url)
            val intent = Intent("android.intent.action.VIEW", uri)
            AdPresenter.instance.currentActivity()?.startActivity(intent)
        }
    }
}
