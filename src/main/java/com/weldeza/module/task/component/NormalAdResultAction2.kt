/*
 * Calls the page handler named callbackName with the integer result, then dismisses the normal ad
 * dialog when it is attached.
 */
package com.weldeza.module.task.component

import wendu.webviewjavascriptbridge.WVJBWebView

class NormalAdResultAction2(val view: WVJBWebView, val callbackName: String) : (Int) -> Unit {
    override fun invoke(i: Int) {
        view.callHandler(callbackName, i)
        if (WVJBWebViewHelper.normalAdDialog.isAdded) {
            WVJBWebViewHelper.normalAdDialog.dismissAllowingStateLoss()
        }
    }
}
