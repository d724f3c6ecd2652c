package com.weldeza.module.task.component

import common.base.app.log.Logger
import wendu.webviewjavascriptbridge.WVJBWebView

class ShowCustomerRenderCallback(val view: WVJBWebView, val callbackName: String) : () -> Unit {
    override fun invoke() {
        Logger.tag(WVJBWebViewHelper.tag)
            .debug("===========doubleCallback===enter ")
        view.n(callbackName)
    }
}
