/*
 * Tells the page whether a login is needed. It answers true when Constants.needLogin() is false.
 * Otherwise it opens the login route with the optional "from" field and answers false.
 */
package com.weldeza.module.task.component

import lib.base.common.router.AdPresenter
import configs.Constants
import org.json.JSONObject
import wendu.webviewjavascriptbridge.WVJBWebView

//h5 内置登录
object LoginCheckHandler : WVJBWebView.WVJBHandler<Any, Any> {
    override fun handler(data: Any, callback: WVJBWebView.WVJBResponseCallback<Any>) {
        try {
            if (!Constants.needLogin()) {
                callback.onResult(true)
            } else {
                var jsonObject = JSONObject(data.toString())
                var from = ""
                if (jsonObject.has("from")) {
                    from = jsonObject.getString("from")
                }
                //启动登陆界面
                AdPresenter.navigate("/module_mine/index/login", mapOf("from" to from))
                callback.onResult(false)
            }
        } catch (e: Exception) {
            // Unparsable data, or any other exception, answers the string "0" instead of a
            // boolean.
            callback.onResult("0")
        }
    }
}
