/*
 * Routes a URL from the page's JSON. Absolute URLs on a fixed chat host open
 * CustomerServiceActivity with the URL and a no_bar flag of false. Other absolute URLs go to the
 * task page route, and relative paths are prefixed with the H5 base URL before the same route.
 * Data without a url key does nothing, and the callback is never answered.
 */
package com.weldeza.module.task.component

import android.content.Intent
import app.network.H5Urls
import lib.base.common.router.AdPresenter
import org.json.JSONObject

internal object CustomerServiceHandler : ZmX5WebView.JsHandler<Any, Any> {
    override fun handle(data: Any, callback: ZmX5WebView.JsCallback<Any>) {
        val json = JSONObject(data.toString())
        if (json.has("url")) {
            val url = json.getString("url")!!
            // This is a plain prefix test, so "https" also passes; a path such as "/help" falls to
            // the else branch instead.
            if (url.startsWith("http")) {
                if (url.startsWith("https://ykf-webchat.7moor.com")) {
                    val presenter = AdPresenter.instance
                    val intent = Intent(
                        presenter.currentActivity(),
                        CustomerServiceActivity::class.java
                    )
                    intent.putExtra("url", url)
                    intent.putExtra("no_bar", false)
                    presenter.currentActivity()?.startActivity(intent)
                } else {
                    val params = mapOf("url" to url)
                    AdPresenter.instance.navigate(
                        "/module_task/page",
                        params
                    )
                }
            } else {
                // The base URL and path are joined with no separator added, so "/help" becomes the
                // base URL immediately followed by "/help".
                val params = mapOf("url" to "${H5Urls.h5BaseUrl}$url")
                AdPresenter.instance.navigate(
                    "/module_task/page",
                    params
                )
            }
        }
    }
}
