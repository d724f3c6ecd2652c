/*
 * Bridge handler that refreshes AdPresenter. It never invokes the callback, so the page gets no
 * reply.
 */
package com.weldeza.module.task.component

import lib.base.common.router.AdPresenter
import wendu.webviewjavascriptbridge.WVJBWebView

object RefreshTaskHandler : WVJBWebView.WVJBHandler<Any, Any> {
    override fun handler(obj: Any?, callback: WVJBWebView.WVJBResponseCallback<Any>) {
        AdPresenter.refresh()

    }
}
