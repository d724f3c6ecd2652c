package com.weldeza.module.task.component

import base.core.app.log.Logger
import wendu.webviewjavascriptbridge.WVJBWebView

class CustomerRenderCloseCallback(private val view: WVJBWebView,private val response:String) : () -> Unit{


    override fun invoke() {
        onDialogClosed()
    }



    fun onDialogClosed(){
        Logger.tag(WVJBWebViewHelper.getTag()).debug("=======dialog close callback ")
        view.n(response)//点击弹窗，h5 操作
        //弹窗也关闭了
        if (WVJBWebViewHelper.getOnlyCustomerRenderDialog().isAdded) {
            WVJBWebViewHelper.getOnlyCustomerRenderDialog().dismissAllowingStateLoss()
        }
    }
}
