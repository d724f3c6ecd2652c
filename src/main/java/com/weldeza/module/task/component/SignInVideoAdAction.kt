/*
 * Closes the check-in dialog if it is attached, then calls the page's signInVideoAdCallback
 * handler.
 */
package com.weldeza.module.task.component

import wendu.webviewjavascriptbridge.WVJBWebView

class SignInVideoAdAction(val view: WVJBWebView) : () -> Unit {
    override fun invoke() {
        if (WVJBWebViewHelper.checkInDialog.isAdded) {
            WVJBWebViewHelper.checkInDialog.dismissAllowingStateLoss()
        }
        view.callHandler("signInVideoAdCallback")

    }
}
