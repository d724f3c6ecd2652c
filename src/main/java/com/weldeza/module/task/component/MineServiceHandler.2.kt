/*
 * Opens the mine page through the service registered at "/mine/service", passing the payload as
 * text, or "1" when the payload is null.
 */
package com.weldeza.module.task.component

import common.base.core.router.AdPresenter
import service.IMineService

/**
 * 跳转我的页面
 */
object MineServiceHandler : ZmX5WebView.JsHandler<Any, Any> {
    override fun handle(data: Any?, callBack: ZmX5WebView.JsCallback<Any>) {
        val mineService = AdPresenter.getService("/mine/service") as IMineService
        mineService.openMinePage(data?.toString() ?: "1")
    }
}
