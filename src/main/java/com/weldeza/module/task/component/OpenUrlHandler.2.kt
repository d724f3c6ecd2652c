/*
 * Bridge handler that routes a JSON "url" to a screen. Absolute links go either to
 * CustomerServiceActivity for one customer-service host prefix or to the task page route with the
 * url as a parameter. Other values are treated as app paths: they map to the camera or health
 * guide routes, or else are prefixed with H5Urls.h5BaseUrl. No reply is sent.
 */
package com.weldeza.module.task.component

import android.content.Intent

import app.analytics.HealthRouter
import app.network.H5Urls

import lib.base.common.router.AdPresenter

import org.json.JSONObject

import wendu.webviewjavascriptbridge.WVJBWebView

/**
 * 打开 URL 处理器（无状态）
 * 
 * 设计原则：
 * 1. 完全无状态，单例模式
 * 2. 客服链接使用 CustomerServiceActivity 打开，其余链接走路由
 * 
 * 职责：处理 JavaScript 层的打开 URL 请求
 * 接口格式：{"url":"https://example.com"}
 */
class OpenUrlHandler<T, R> : WVJBWebView.WVJBHandler<Any, Any> {
    
    override fun handler(s: Any, defaultCallback: WVJBWebView.WVJBResponseCallback<Any>) {
        val jsonObject = JSONObject(s.toString())
        if (jsonObject.has("url")) {
            val url = jsonObject.getString("url")
            // startsWith("http") also matches "https" links, so both take this branch.
            if (url.startsWith("http")) {
                if (url.startsWith("https://ykf-webchat.7moor.com")) {
                    // The intent is built against the current activity and carries the url and a
                    // false "no_bar" extra for that screen.
                    val intent = Intent(AdPresenter.getCurrentActivity(), CustomerServiceActivity::class.java)
                    intent.putExtra("url", url)
                    intent.putExtra("no_bar", false)
                    AdPresenter.getCurrentActivity()?.startActivity(intent)
                } else {
                    AdPresenter.navigate(
                        "/module_task/page",
                        mapOf("url" to url)
                    )
                }
            } else {
                // contains is used rather than equality, so "/camera/guide?from=task" still
                // reaches the camera guide route.
                if (url.contains("/camera/guide")) {
                    AdPresenter.navigate("/camera/guide")
                } else if (url.contains("/module_health/guide")) {
                    AdPresenter.navigate(HealthRouter.route)
                } else {
                    // Plain concatenation with no separator: "/task/detail" becomes h5BaseUrl +
                    // "/task/detail".
                    AdPresenter.navigate(
                        "/module_task/page",
                        mapOf("url" to H5Urls.h5BaseUrl + url)
                    )
                }
            }
        }
    }
    
    companion object {
        val instance = OpenUrlHandler<Any, Any>()
    }
}
