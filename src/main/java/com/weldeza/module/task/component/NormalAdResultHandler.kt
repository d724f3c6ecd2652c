/*
 * Passes an ad result code to the page's named callback, then dismisses the shared normal ad
 * dialog if it is still attached.
 */
package com.weldeza.module.task.component

class NormalAdResultHandler(
    private val view: ZmX5WebView,
    private val s: String
) : (Int) -> Unit {
    override fun invoke(p1: Int) {
        view.callJsWithResult(s, p1)
        if (RRX5WebViewHelper.normalAdDialog.isAdded) {
            RRX5WebViewHelper.normalAdDialog.dismissAllowingStateLoss()
        }
    }
}
