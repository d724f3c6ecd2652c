package com.weldeza.module.task.component

import lib.base.common.router.AdPresenter
import org.json.JSONObject
import service.IMineService
import wendu.webviewjavascriptbridge.WVJBWebView

/**
 * The page asks to bind WeChat: the mine service starts the WeChat authorisation, and the bind
 * result comes back through WxBindStateLiveData. The page's "type" goes to the server with it.
 */
class BindWxHandler : WVJBWebView.WVJBHandler<Any, Any> {
    override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any>) {
        val type = runCatching { JSONObject(data.toString()).optString("type") }.getOrDefault("")
        (AdPresenter.getService("/mine/service") as? IMineService)?.openMinePage(type)
    }
}
