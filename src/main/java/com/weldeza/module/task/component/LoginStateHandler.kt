/*
 * The request's data is ignored. The reply's type differs by case: a Boolean normally, and the
 * String "0" when needLogin throws.
 */
package com.weldeza.module.task.component

import configs.Constants
import wendu.webviewjavascriptbridge.WVJBWebView

/**
 * The reply is true when the user is logged in, and "0" is sent if reading it throws.
 */
object LoginStateHandler : WVJBWebView.WVJBHandler<Any, Any> {

    override fun handler(data: Any, callback: WVJBWebView.WVJBResponseCallback<Any>) {
        try {
            callback.onResult(!Constants.needLogin())
        } catch (e: Exception){
            callback.onResult("0")
        }
    }
}
