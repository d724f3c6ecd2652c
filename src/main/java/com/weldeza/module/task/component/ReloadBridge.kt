/*
 * Reloads the page on request and clears its back history. It replies "1", or "0" if either call
 * throws.
 */
package com.weldeza.module.task.component

class ReloadBridge(
    private val webView: ZmX5WebView
) : ZmX5WebView.JsHandler<Any?, Any?> {
    override fun handle(data: Any?, callback: ZmX5WebView.JsCallback<Any?>) {
        try {
            webView.reload()
            webView.clearHistory()
            callback.onResult("1")
        } catch (e: Exception) {
            callback.onResult("0")
        }
    }
}
