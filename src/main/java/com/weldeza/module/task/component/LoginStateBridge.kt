package com.weldeza.module.task.component

import configs.Constants

object LoginStateBridge : ZmX5WebView.JsHandler<Any?, Any?> {
    override fun handle(o: Any?, n: ZmX5WebView.JsCallback<Any?>) {
        try {
            n.onResult(!Constants.needLogin())
        } catch (e: Exception) {
            n.onResult("0")
        }
    }
}
