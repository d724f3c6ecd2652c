/*
 * Opens a page that web content asks for inside the app. Absolute addresses with one chat host
 * prefix go to CustomerServiceActivity, and all other absolute addresses go to the
 * /module_task/page route. Relative paths get the H5 base address prefixed first. No reply is ever
 * sent.
 */
package com.weldeza.module.task.component

import android.content.Intent
import core.base.app.log.DebugLog
import core.base.app.router.RouteService
import app.network.H5Urls
import org.json.JSONException
import org.json.JSONObject
import wendu.webviewjavascriptbridge.WVJBWebView

object GoWebViewPageHandler : WVJBWebView.WVJBHandler<Any?, Any?> {

    @Throws(JSONException::class)
    override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any?>) {
        DebugLog.tag("dev").log("goWebViewPage")
        // There is no catch here, so a payload that is not JSON throws JSONException out to the
        // bridge.
        val jsonObject = JSONObject(data.toString())
        if (jsonObject.has("url")) {
            val url = jsonObject.getString("url")
            // The http prefix test also matches https addresses. A path like /a/b is joined as
            // base plus /a/b, with no separator added.
            if (url.startsWith("http")) {
                if (url.startsWith("https://ykf-webchat.7moor.com")) {
                    val intent = Intent(RouteService.currentActivity(), CustomerServiceActivity::class.java)
                    intent.putExtra("url", url)
                    intent.putExtra("no_bar", false)
                    RouteService.currentActivity()?.startActivity(intent)
                } else {
                    RouteService.navigate("/module_task/page", mapOf(Pair("url", url)))
                }
            } else {
                // Relative paths are resolved against the H5 base address.
                RouteService.navigate("/module_task/page", mapOf(Pair("url", H5Urls.getH5BaseUrl() + url)))
            }
        }
    }
}
