/*
 * Logs a debug line under the helper's tag, then calls the page handler named callbackName with no
 * data.
 */
package com.weldeza.module.task.component

import lib.base.common.log.Logger
import wendu.webviewjavascriptbridge.WVJBWebView

class ShowCustomerRenderCallback(val view: WVJBWebView, val callbackName: String) : () -> Unit {
    override fun invoke() {
        Logger.tag(WVJBWebViewHelper.TAG)
            .debug("===========doubleCallback===enter ")
        view.callHandler(callbackName)
    }
}
