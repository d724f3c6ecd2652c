/*
 * Closes the shared check-in dialog if it is attached, then calls the page's
 * signInVideoAdCallback; it runs as a no-argument function.
 */
package com.weldeza.module.task.component

import wendu.webviewjavascriptbridge.WVJBWebView

/**
 * 关闭签到弹框，并把结果回传给 H5。
 */
class DismissSignInDialogAction(
    private val view: WVJBWebView
) : () -> Unit {
    private fun dismissSignInDialog() {
        if (GameWVJBWebViewHelper.checkInDialog.isAdded) {
            GameWVJBWebViewHelper.checkInDialog.dismissAllowingStateLoss()
        }
        view.n("signInVideoAdCallback")
    }

    override fun invoke() = dismissSignInDialog()
}
