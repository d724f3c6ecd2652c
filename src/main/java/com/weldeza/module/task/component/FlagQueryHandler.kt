package com.weldeza.module.task.component

import configs.Constants
import wendu.webviewjavascriptbridge.WVJBWebView

/**
 * The reply is the negation of the flag, and "0" is sent if reading it throws.
 */
object FlagQueryHandler : WVJBWebView.WVJBHandler<Any, Any> {

    override fun handler(data: Any, callback: WVJBWebView.WVJBResponseCallback<Any>) {
        try {
            callback.onResult(!Constants.isFlagSet())
        } catch (e: Exception){
            callback.onResult("0")
        }
    }
}
