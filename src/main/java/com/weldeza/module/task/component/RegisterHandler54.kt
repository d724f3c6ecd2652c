/*
 * Bridge handler that reads "level" from the page's JSON, fetches
 * GameRepository.fetchFankuaiAdView for that level, and returns the string. A missing "level" key
 * means the callback is never called.
 */
package com.weldeza.module.task.component

import com.weldeza.module.task.repository.GameRepository
import m.b.g_2
import m.b.r1
import org.json.JSONObject
import wendu.webviewjavascriptbridge.WVJBWebView

object RegisterHandler54 : WVJBWebView.WVJBHandler<Any, Any> {

    override fun handler(data: Any, callback: WVJBWebView.WVJBResponseCallback<Any>) {
        g_2.f(r1.a) {
            // 按关卡取结果并回传给页面
            val obj = JSONObject(data.toString())

            if (obj.has("level")) {
                val level = obj.getInt("level")
                val result: String = GameRepository.fetchFankuaiAdView(level)
                callback.onResult(result)
            }
        }
    }
}
