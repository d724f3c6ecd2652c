/*
 * Expands a long URL taken from the page's JSON, then answers "1", or "0" if parsing throws.
 */
package com.weldeza.module.task.component

import org.json.JSONObject
import utils.webview.expandLongUrl
import utils.webview.isLongUrl

internal object LongUrlHandler : ZmX5WebView.JsHandler<Any, Any> {
    override fun handle(data: Any, callback: ZmX5WebView.JsCallback<Any>) {
        try {
            val json = JSONObject(data.toString())
            if (json.has("url")) {
                val url = json.getString("url")
                // Only URLs accepted by isLongUrl are expanded; other URLs, or data without url,
                // still get "1".
                if (url.isLongUrl()) {
                    url.expandLongUrl()
                    // The act, name and strategy_id fields are read only when all three exist.
                    // getInt throws for a non-integer strategy_id, which turns the answer into
                    // "0".
                    if (json.has("act") && json.has("name") && json.has("strategy_id")) {
                        val act = json.getString("act")
                        val name = json.getString("name")
                        val strategyId = json.getInt("strategy_id")
                    }
                }
            }
            callback.onResult("1")
        } catch (e: Exception) {
            callback.onResult("0")
        }
    }
}
