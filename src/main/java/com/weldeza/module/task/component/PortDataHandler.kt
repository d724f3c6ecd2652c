/*
 * Parses the page's message as JSON and reads the port string and the comma-separated data string
 * when present. The callback is answered only when something throws, with "0". This covers a
 * non-JSON message or a port or data value that is not a string.
 */
package com.weldeza.module.task.component

import org.json.JSONObject
import wendu.webviewjavascriptbridge.WVJBWebView

/**
 * 处理 H5 透传给原生的端口数据。
 */
object PortDataHandler : WVJBWebView.WVJBHandler<Any, Any> {
    override fun handler(message: Any, callback: WVJBWebView.WVJBResponseCallback<Any>) {
        try {
            val json = JSONObject(message.toString())
            if (json.has("port")) {
                val port = json.get("port") as String
                if (json.has("data")) {
                    val data = json.get("data") as String
                    val dataArr = data.split(",")
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            callback.onResult("0")
        }
    }
}
