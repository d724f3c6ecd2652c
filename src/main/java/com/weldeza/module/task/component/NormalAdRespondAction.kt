/*
 * Takes an int result and sends it to the page under the given callback name. It then closes the
 * shared normal ad dialog if that dialog is still attached.
 */
package com.weldeza.module.task.component

import wendu.webviewjavascriptbridge.WVJBWebView

/**
 * 普通广告对话框的回调。
 *
 * 把结果回传给 H5，对话框仍在显示时将其关闭。
 */
class NormalAdRespondAction(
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
