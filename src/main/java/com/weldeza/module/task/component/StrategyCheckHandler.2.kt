/*
 * Bridge handler that answers "1" only when the JSON payload has "act", "name" and "strategy_id",
 * and strategy_id reads as an integer. A missing key sends no reply, while a parse or type error
 * answers "0".
 */
package com.weldeza.module.task.component

import org.json.JSONObject
import wendu.webviewjavascriptbridge.WVJBWebView

object StrategyCheckHandler : WVJBWebView.WVJBHandler<Any, Any> {
    override fun handler(value: Any, callback: WVJBWebView.WVJBResponseCallback<Any>) {
        try {
            val jsonObject = JSONObject(value.toString())
            if (jsonObject.has("act")) {
                if(jsonObject.has("name")){
                    if(jsonObject.has("strategy_id")){
                        val act = jsonObject.getString("act")
                        val name = jsonObject.getString("name")
                        val strategyId = jsonObject.getInt("strategy_id")
                        callback.onResult("1")
                    }
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            callback.onResult("0")
        }
    }
}
