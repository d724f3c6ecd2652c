/*
 * Bridge handler run when the web page reports body data saved: it logs the call and marks the
 * pre-detect step done, and never calls back.
 */
package com.weldeza.module.task.component

import lib.base.common.log.Logger
import app.analytics.HealthRouter
import wendu.webviewjavascriptbridge.WVJBWebView

object BodyDataSavedHandler : WVJBWebView.WVJBHandler<Any, Any> {
    override fun handler(data: Any, callback: WVJBWebView.WVJBResponseCallback<Any>) {
        Logger.tag("health").debug("bodyDataSaveSuccessfully onCall")
        HealthRouter.markPreDetectDone()
    }
}
