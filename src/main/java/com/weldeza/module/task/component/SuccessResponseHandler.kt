/*
 * Answers every bridge call with "1" whatever the payload. It replies "0" only if the first
 * onResult call throws.
 */
package com.weldeza.module.task.component

import wendu.webviewjavascriptbridge.WVJBWebView

object SuccessResponseHandler : WVJBWebView.WVJBHandler<Any?, Any?> {
    override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any?>) {
        try {
            callback.onResult("1")
        } catch (t: Throwable) {
            callback.onResult("0")
        }
    }
}
