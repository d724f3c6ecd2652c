/*
 * Starts an APK download for the URL in the page's JSON using the current activity. An empty URL
 * or no current activity does nothing, and the callback is never answered.
 */
package com.weldeza.module.task.component

import lib.base.common.router.AdPresenter
import org.json.JSONObject
import utils.download.DownloadEntrance

internal object DownloadHandler : ZmX5WebView.JsHandler<Any, Any> {
    override fun handle(data: Any, callback: ZmX5WebView.JsCallback<Any>) {
        val json = JSONObject(data.toString())
        // A missing url key throws here, before the empty check.
        val url = json.getString("url")
        if (url.isNotEmpty()) {
            val presenter = AdPresenter.instance
            presenter.currentActivity()?.let {
                val downloadEntrance = DownloadEntrance()
                // The same fixed tag, empty strings and zero are passed on every call; only the
                // activity and URL vary.
                downloadEntrance.downloadAPK(
                    it,
                    "WVJBWebViewHelper",
                    url,
                    "",
                    "",
                    0
                )
            }
        }
    }
}
