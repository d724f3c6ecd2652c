/*
 * A function object to run when a dialog closes. It sends response to the page through
 * view.callHandler, then dismisses the shared onlyCustomerRenderDialog if it is still added.
 */
package com.weldeza.module.task.component

import lib.base.common.log.Logger
import wendu.webviewjavascriptbridge.WVJBWebView

class CustomerRenderCloseCallback(private val view: WVJBWebView,private val response:String) : () -> Unit{


    override fun invoke() {
        onDialogClosed()
    }



    fun onDialogClosed(){
        Logger.tag(WVJBWebViewHelper.TAG).debug("=======dialog close callback ")
        view.callHandler(response)//点击弹窗，h5 操作
        //弹窗也关闭了
        if (WVJBWebViewHelper.onlyCustomerRenderDialog.isAdded) {
            WVJBWebViewHelper.onlyCustomerRenderDialog.dismissAllowingStateLoss()
        }
    }
}
