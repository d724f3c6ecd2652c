/*
 * Bridge handler that opens the "url" field of a JSON payload through the router. It answers "0"
 * only when the field is missing or a throwable occurs, and sends no reply on success.
 */
package com.weldeza.module.task.component

import android.net.Uri
import core.base.app.router.AdPresenter
import org.json.JSONObject
import wendu.webviewjavascriptbridge.WVJBWebView

object OpenUrlHandler2 : WVJBWebView.WVJBHandler<Any, Any> {
    override fun handler(value: Any, callback: WVJBWebView.WVJBResponseCallback<Any>) {
        try {
            val jsonObject = JSONObject(value.toString())
            if (jsonObject.has("url")) {
                val method = jsonObject.getString("url")
                // The string is parsed into a Uri and turned back into text before it reaches
                // openUrl.
                val parse = Uri.parse(method)
                AdPresenter.router.openUrl(parse.toString())
            } else {
                callback.onResult("0")
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            callback.onResult("0")
        }
    }
}
