/*
 * Passes the ad type to the named JavaScript callback, then dismisses the shared normal-ad dialog
 * if it is attached.
 */
package com.weldeza.module.task.component

class NormalAdResultAction(
    private val webView: ZmX5WebView,
    private val callbackName: String
) : (Int) -> Unit{
    override fun invoke(adType: Int) {
        onNormalAdResult(adType)
    }

    private fun onNormalAdResult(adType: Int) {
        webView.invokeCallback(callbackName,adType)
        if (RRX5WebViewHelper.getNormalAdDialog().isAdded) {
            RRX5WebViewHelper.getNormalAdDialog().dismissAllowingStateLoss()
        }
    }
}
