/*
 * Opens a url outside the app when canOpenExternally allows it. It then replies "1" even if the
 * url was missing or refused, so the page cannot tell whether anything opened. Only an exception,
 * such as a payload that is not JSON, produces "0".
 */
package com.weldeza.module.task.component

import org.json.JSONObject
import utils.webview.canOpenExternally
import utils.webview.openExternalUrl
import wendu.webviewjavascriptbridge.WVJBWebView

object UrlReportHandler : WVJBWebView.WVJBHandler<Any?, Any?> {

    override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any?>) {
        try {
            val jsonObject = JSONObject(data.toString())
            if (jsonObject.has("url")) {
                val url = jsonObject.getString("url")
                if (canOpenExternally(url)) {
                    openExternalUrl(url)
                    // The strategy fields are read only after the url has been opened. A
                    // non-numeric strategy_id throws here and makes the reply "0" even though the
                    // url is already open.
                    if (jsonObject.has("act") && jsonObject.has("name") && jsonObject.has("strategy_id")) {
                        val act = jsonObject.getString("act")
                        val name = jsonObject.getString("name")
                        val strategyId = jsonObject.getInt("strategy_id")
                    }
                }
            }

            callback.onResult("1")
        } catch (t: Exception) {
            callback.onResult("0")
        }
    }
}
