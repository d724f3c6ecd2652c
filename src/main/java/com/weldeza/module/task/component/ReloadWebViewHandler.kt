/*
 * Bridge handler that reloads the page and clears its back history, replying "1", or "0" if either
 * call throws.
 */
package com.weldeza.module.task.component

import wendu.webviewjavascriptbridge.WVJBWebView

class ReloadWebViewHandler(val view: WVJBWebView) : WVJBWebView.WVJBHandler<Any, Any> {
    override fun handler(obj: Any?, callback: WVJBWebView.WVJBResponseCallback<Any>) {
        try {
            view.reload()
            view.clearHistory()
            callback.onResult("1")
        } catch (throwable: Exception) {
            callback.onResult("0")
        }
    }
}
