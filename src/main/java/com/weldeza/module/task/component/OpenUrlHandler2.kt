/*
 * Opens the url field of the page's JSON payload through AdPresenter.openUrl after passing it
 * through Uri.parse. A missing url, bad JSON or a thrown error answers "0", and a successful open
 * sends no result.
 */
package com.weldeza.module.task.component

import android.net.Uri
import lib.base.common.router.AdPresenter
import org.json.JSONObject

/**
 * 通过APP打开H5地址
 */
object OpenUrlHandler2 : ZmX5WebView.JsHandler<Any, Any> {

        override fun handle(data: Any?, callBack: ZmX5WebView.JsCallback<Any>) {
            try {
                val jsonObject = JSONObject(data.toString())
                if (jsonObject.has("url")) {
                    val url = jsonObject.getString("url");
                    val uri: Uri = Uri.parse(url);
                    AdPresenter.openUrl(uri.toString());
                } else {
                    callBack.onResult("0");
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                callBack.onResult("0")
            }
        }
}
