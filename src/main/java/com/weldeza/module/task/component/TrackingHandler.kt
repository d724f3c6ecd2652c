package com.weldeza.module.task.component

import core.common.ad.presenter.AdPresenter
import wendu.webviewjavascriptbridge.WVJBWebView

/**
 * H5 调用时交给 [AdPresenter] 处理，不回传结果。
 */
object TrackingHandler : WVJBWebView.k_2<Any, Any> {
    override fun a(message: Any, callback: WVJBWebView.n_2<Any>) {
        AdPresenter.track()
    }
}
