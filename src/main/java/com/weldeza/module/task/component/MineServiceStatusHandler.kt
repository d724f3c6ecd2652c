/*
 * Bridge handler that opens the mine page through the "/mine/service" service, using the payload's
 * text as the tab, or "1" when the payload is null. It sends no reply.
 */
package com.weldeza.module.task.component

import lib.base.common.router.AdPresenter
import service.IMineService
import wendu.webviewjavascriptbridge.WVJBWebView

object MineServiceStatusHandler : WVJBWebView.WVJBHandler<Any?, Any> {
    override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any>) {
        val service = AdPresenter.router.getService("/mine/service") as IMineService
        val tab = data?.toString() ?: "1"
        service.openMinePage(tab)
    }
}
