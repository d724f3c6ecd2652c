package com.weldeza.module.task.component

import common.base.app.presenter.AdPresenter
import wendu.webviewjavascriptbridge.WVJBWebView

object RefreshTaskHandler : WVJBWebView.WVJBHandler<Any, Any> {
    override fun handler(obj: Any?, callback: WVJBWebView.WVJBResponseCallback<Any>) {
        AdPresenter.refresh()

    }
}
