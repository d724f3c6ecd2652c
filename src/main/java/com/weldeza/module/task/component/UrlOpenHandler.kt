/*
 * Forwards a url from a web page to AdPresenter.openUrl after passing it through Uri.parse. It
 * replies "0" only when the url field is missing or the payload fails to parse. Success sends no
 * reply.
 */
package com.weldeza.module.task.component

import android.net.Uri
import lib.base.common.router.AdPresenter
import org.json.JSONObject
import wendu.webviewjavascriptbridge.WVJBWebView

object UrlOpenHandler : WVJBWebView.WVJBHandler<Any?, Any?> {

    override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any?>) {
        try {
            val jsonObject = JSONObject(data.toString())
            if (jsonObject.has("url")) {
                val url = jsonObject.getString("url")
                // Uri.parse does not validate, so openUrl normally receives the url string as
                // given.
                val uri = Uri.parse(url)
                AdPresenter.openUrl(uri.toString())
            } else {
                callback.onResult("0")
            }
        } catch (t: Throwable) {
            t.printStackTrace()
            callback.onResult("0")
        }
    }
}
