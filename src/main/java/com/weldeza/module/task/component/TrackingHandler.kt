/*
 * Calls AdPresenter.track on every page call, ignores the message and never answers the callback.
 */
package com.weldeza.module.task.component

import lib.base.common.router.AdPresenter
import wendu.webviewjavascriptbridge.WVJBWebView

/**
 * H5 调用时交给 [AdPresenter] 处理，不回传结果。
 */
object TrackingHandler : WVJBWebView.WVJBHandler<Any, Any> {
    override fun handler(message: Any, callback: WVJBWebView.WVJBResponseCallback<Any>) {
        AdPresenter.track()
    }
}
