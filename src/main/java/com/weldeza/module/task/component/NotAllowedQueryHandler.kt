/*
 * Bridge handler that answers the Boolean opposite of Constants.M.needLogin(), or the string "0"
 * if that call throws.
 */
package com.weldeza.module.task.component

import configs.Constants
import wendu.webviewjavascriptbridge.WVJBWebView

object NotAllowedQueryHandler : WVJBWebView.WVJBHandler<Any, Any> {
    override fun handler(value: Any, callback: WVJBWebView.WVJBResponseCallback<Any>) {
        try {
            callback.onResult(!Constants.M.needLogin())
        } catch (e: Exception) {
            callback.onResult("0")
        }
    }
}
