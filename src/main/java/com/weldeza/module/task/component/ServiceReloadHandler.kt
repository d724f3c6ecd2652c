/*
 * Ignores the page's data, calls refresh on the presenter instance, and never answers the
 * callback.
 */
package com.weldeza.module.task.component

import lib.base.common.router.AdPresenter

internal object ServiceReloadHandler : ZmX5WebView.JsHandler<Any, Any> {
    override fun handle(data: Any, callback: ZmX5WebView.JsCallback<Any>) {
        AdPresenter.instance.refresh()
    }
}
