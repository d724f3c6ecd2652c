/*
 * Does nothing for any bridge call and never answers the callback, whatever the page sends.
 */
package com.weldeza.module.task.component

internal object IgnoredHandler : ZmX5WebView.JsHandler<Any, Any> {
    override fun handle(data: Any, callback: ZmX5WebView.JsCallback<Any>) = Unit
}
