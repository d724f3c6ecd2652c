/*
 * Bridge handler for a request to detect health again: it logs the call, marks the guide done in
 * HealthRouter, then navigates to HealthRouter's route. It sends no reply.
 */
package com.weldeza.module.task.component

import lib.base.common.router.AdPresenter
import lib.base.common.log.Logger
import app.analytics.HealthRouter
import wendu.webviewjavascriptbridge.WVJBWebView

object ReDetectHealthHandler : WVJBWebView.WVJBHandler<Any, Any> {
    override fun handler(data: Any, callback: WVJBWebView.WVJBResponseCallback<Any>) {
        Logger.tag("health").debug("reDetect onCall")
        val host = AdPresenter.router
        HealthRouter.markGuideDone()
        host.navigate(HealthRouter.route)
    }
}
