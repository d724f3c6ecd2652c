package com.weldeza.module.task.component

class ReloadBridge(
    private val webView: ZmX5WebView
) : ZmX5WebView.JsHandler<Any?, Any?> {
    override fun handle(o: Any?, n: ZmX5WebView.JsCallback<Any?>) {
        try {
            webView.reload()
            webView.clearHistory()
            n.onResult("1")
        } catch (e: Exception) {
            n.onResult("0")
        }
    }
}
