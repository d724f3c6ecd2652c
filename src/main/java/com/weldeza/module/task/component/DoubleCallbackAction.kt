/*
 * Logs entry and fires the named JavaScript callback on the web view. Unlike the close actions, it
 * dismisses no dialog.
 */
package com.weldeza.module.task.component

import lib.base.common.log.Logger

class DoubleCallbackAction(
    private val webView: ZmX5WebView,
    private val callbackName: String
) : () -> Unit{
    override fun invoke() {
        doubleCallback()
    }

    private fun doubleCallback() {
        Logger.tag(RRX5WebViewHelper.getLogTag()).log("===========doubleCallback===enter ")
        webView.invokeCallback(callbackName)
    }
}
