/*
 * Opens the mine page through the service registered at /mine/service. It passes the payload as
 * text, or "1" when the payload is null, and never answers the callback.
 */
package com.weldeza.module.task.component

import core.base.app.router.RouteService
import service.IMineService
import wendu.webviewjavascriptbridge.WVJBWebView

object MineServiceHandler : WVJBWebView.WVJBHandler<Any?, Any?> {

    override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any?>) {
        (RouteService.service("/mine/service") as IMineService).openMinePage(data?.toString() ?: "1")
    }
}
