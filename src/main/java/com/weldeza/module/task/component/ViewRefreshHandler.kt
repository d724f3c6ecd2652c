/*
 * A bridge handler that ignores the payload and calls GameWVJBWebViewHelper.applyMusicToggle for
 * its web view with the value 1. It sends no reply.
 */
package com.weldeza.module.task.component

import wendu.webviewjavascriptbridge.WVJBWebView

class ViewRefreshHandler(private val view: WVJBWebView?) : WVJBWebView.WVJBHandler<Any?, Any?> {

    override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any?>) {
        GameWVJBWebViewHelper.applyMusicToggle(view, 1)
    }
}
