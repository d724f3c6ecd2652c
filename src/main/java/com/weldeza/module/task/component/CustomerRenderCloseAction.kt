/*
 * When the dialog closes, notifies the page through the named JavaScript callback and then
 * dismisses the shared customer-render dialog.
 */
package com.weldeza.module.task.component

import lib.base.common.log.Logger

class CustomerRenderCloseAction(
    private val webView: ZmX5WebView,
    private val callbackName: String
) : () -> Unit{
    override fun invoke() {
        closeDialog()
    }

    private fun closeDialog() {
        Logger.tag(RRX5WebViewHelper.getLogTag()).log("=======dialog close callback ")
        webView.invokeCallback(callbackName)
        // Dismissed only while the dialog is attached.
        if (RRX5WebViewHelper.getOnlyCustomerRenderDialog().isAdded) {
            RRX5WebViewHelper.getOnlyCustomerRenderDialog().dismissAllowingStateLoss()
        }
    }
}
