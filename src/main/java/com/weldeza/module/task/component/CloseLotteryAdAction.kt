/*
 * When run, calls the page's lotteryAdCallback handler and then closes the shared lottery-fail
 * dialog.
 */
package com.weldeza.module.task.component

import wendu.webviewjavascriptbridge.WVJBWebView

class CloseLotteryAdAction(val view: WVJBWebView) : () -> Unit {

    override fun invoke() {
        view.callHandler("lotteryAdCallback")
        // The isAdded check skips dismissal when the dialog is not attached.
        if (WVJBWebViewHelper.lotteryFailAdDialog.isAdded) {
            WVJBWebViewHelper.lotteryFailAdDialog.dismissAllowingStateLoss()
        }

    }
}
