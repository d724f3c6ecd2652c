package com.weldeza.module.task.component

import core.base.app.router.AdPresenter
import core.base.app.utils.Logger
import app.analytics.HealthRouter
import wendu.webviewjavascriptbridge.WVJBWebView

object ReDetectHealthHandler : WVJBWebView.WVJBHandler<Any, Any> {
    override fun handler(data: Any, callback: WVJBWebView.WVJBResponseCallback<Any>) {
        Logger.tag("health").debug("reDetect onCall")
        val host = AdPresenter.router
        host.resetDetection()
        host.navigate(HealthRouter.route)
    }
}
