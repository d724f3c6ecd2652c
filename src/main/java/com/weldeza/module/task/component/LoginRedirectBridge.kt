/*
 * Lets the page check login before it acts. It replies true when no login is needed. Otherwise it
 * opens the login page, passes on the page's "from" value, and replies false.
 */
package com.weldeza.module.task.component

import configs.Constants

import lib.base.common.router.AdPresenter as PageRouter

import org.json.JSONObject

object LoginRedirectBridge : ZmX5WebView.JsHandler<Any?, Any?> {

    override fun handle(data: Any?, callback: ZmX5WebView.JsCallback<Any?>) {
        try {
            if (!Constants.needLogin()) {
                callback.onResult(true)
            } else {
                val obj = JSONObject(data.toString())
                // A missing "from" key sends an empty string instead of failing.
                val s = if (obj.has("from")) obj.getString("from") else ""
                // remaining navigation options keep their defaults
                PageRouter.navigate(
                    "/module_mine/index/login",
                    mapOf("from" to s)
                )
                callback.onResult(false)
            }
        } catch (e: Exception) {
            // Parse or navigation errors reply with the string "0", not a boolean.
            callback.onResult("0")
        }
    }
}
