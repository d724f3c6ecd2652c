/*
 * Behaves exactly like NormalAdRespondAction: the int result goes to the page under the callback
 * name first, then the shared normal ad dialog is dismissed if attached.
 */
package com.weldeza.module.task.component

import wendu.webviewjavascriptbridge.WVJBWebView

/**
 * 普通广告对话框的另一个回调。
 *
 * 实现与 [NormalAdRespondAction] 一致。
 */
class NormalAdRespondSecondAction(
    private val view: WVJBWebView,
    private val callbackName: String
) : (Int) -> Unit {
    private fun respondAndDismiss(i: Int) {
        view.o(callbackName, i)
        if (GameWVJBWebViewHelper.normalAdDialog.isAdded) {
            GameWVJBWebViewHelper.normalAdDialog.dismissAllowingStateLoss()
        }
    }

    override fun invoke(p1: Int) = respondAndDismiss(p1)
}
