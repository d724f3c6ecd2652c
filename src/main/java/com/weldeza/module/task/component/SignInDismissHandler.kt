/*
 * Closes the shared check-in dialog if it is attached, then calls the page's signInVideoAdCallback
 * in either case.
 */
package com.weldeza.module.task.component

class SignInDismissHandler(
    private val view: ZmX5WebView
) : () -> Unit {
    override fun invoke() {
        if (RRX5WebViewHelper.checkInDialog.isAdded) {
            RRX5WebViewHelper.checkInDialog.dismissAllowingStateLoss()
        }
        view.callJs("signInVideoAdCallback")
    }
}
