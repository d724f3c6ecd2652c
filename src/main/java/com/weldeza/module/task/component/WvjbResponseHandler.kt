/*
 * Hands the page's data as a string, the callback and the web view to the helper to show the
 * exchange dialog; this method never answers the callback itself.
 */
package com.weldeza.module.task.component

import androidx.fragment.app.Fragment

internal class WvjbResponseHandler(
    private val fragment: Fragment,
    private val webView: ZmX5WebView
) : ZmX5WebView.JsHandler<Any, Any> {
    override fun handle(data: Any, callback: ZmX5WebView.JsCallback<Any>) {
        val dataStr = data.toString()
        RRX5WebViewHelper.callShowExchangeDialog(fragment, dataStr, callback, webView)
    }
}
