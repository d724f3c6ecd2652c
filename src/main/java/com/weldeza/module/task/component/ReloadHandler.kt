/*
 * Reloads the bridge web view, clears its back history and answers "1"; any exception answers "0".
 */
package com.weldeza.module.task.component

import wendu.webviewjavascriptbridge.WVJBWebView

/**
 * 处理 H5 主动要求刷新页面。
 */
class ReloadHandler(
    private val view: WVJBWebView
) : WVJBWebView.k_2<Any, Any> {
    override fun a(message: Any, callback: WVJBWebView.n_2<Any>) {
        try {
            view.reload()
            // Clearing history stops back navigation from returning to entries from before the
            // reload.
            view.clearHistory()
            callback.onResult("1")
        } catch (e: Exception) {
            callback.onResult("0")
        }
    }

}
