/*
 * Replies true when the user needs no login and false otherwise. Errors reply "0".
 */
package com.weldeza.module.task.component

import configs.Constants

object LoginStateBridge : ZmX5WebView.JsHandler<Any?, Any?> {
    override fun handle(data: Any?, callback: ZmX5WebView.JsCallback<Any?>) {
        try {
            callback.onResult(!Constants.needLogin())
        } catch (e: Exception) {
            callback.onResult("0")
        }
    }
}
