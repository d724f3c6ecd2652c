/*
 * Answers the page's login request. It answers true when no login is needed. Otherwise it
 * navigates to the login route with the given source and answers false. Any exception, such as a
 * message that is not JSON, answers "0".
 */
package com.weldeza.module.task.component

import configs.Constants
import core.common.ad.presenter.AdPresenter
import org.json.JSONObject
import wendu.webviewjavascriptbridge.WVJBWebView

/**
 * 处理 H5 主动发起的登录跳转。
 *
 * 入参为登录来源（`from`）。需要登录时原生跳转到登录页并返回 false，否则返回 true。
 */
object LoginRedirectHandler : WVJBWebView.k_2<Any, Any> {
    override fun a(message: Any, callback: WVJBWebView.n_2<Any>) {
        try {
            if (!Constants.needsLogin()) {
                callback.onResult(true)
                return
            }
            val json = JSONObject(message.toString())
            // A missing from key is passed on as an empty string rather than left out.
            val from = if (json.has("from")) json.getString("from") else ""
            AdPresenter.navigate(
                "/module_mine/index/login",
                mapOf("from" to from)
            )
            callback.onResult(false)
        } catch (e: Exception) {
            callback.onResult("0")
        }
    }

}
