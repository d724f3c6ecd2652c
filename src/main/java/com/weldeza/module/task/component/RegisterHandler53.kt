/*
 * Bridge handler that reads "level" from the page's JSON, looks up the matching result string with
 * GameRepository.fetchFankuaiWin, and sends it back. If the key is absent, the page gets no reply;
 * if the data is not JSON, the parse throws.
 */
package com.weldeza.module.task.component

import com.weldeza.module.task.repository.GameRepository
import m.b.g_2
import m.b.r1
import org.json.JSONObject
import wendu.webviewjavascriptbridge.WVJBWebView

object RegisterHandler53 : WVJBWebView.WVJBHandler<Any, Any> {

    override fun handler(data: Any, callback: WVJBWebView.WVJBResponseCallback<Any>) {
        g_2.f(r1.a) {
            // 按关卡取结果并回传给页面
            val obj = JSONObject(data.toString())

            if (obj.has("level")) {
                val level = obj.getInt("level")
                val result: String = GameRepository.fetchFankuaiWin(level)
                callback.onResult(result)
            }
        }
    }
}
