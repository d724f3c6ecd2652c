/*
 * Checks that the JSON payload carries act, name and strategy_id, and answers "1" when all three
 * read successfully.
 */
package com.weldeza.module.task.component

import org.json.JSONObject

/**
 * H5 Strategy Report Handler
 * 解析 JSON → 验证成功/失败
 */
object StrategyReportHandler : ZmX5WebView.JsHandler<Any, Any> {

    override fun handle(data: Any?, callBack: ZmX5WebView.JsCallback<Any>) {

        try {
            val jsonObject = JSONObject(data.toString())
            val act: String;
            val name: String;
            val strategyId: Int;
            // If any key is missing, no result is sent at all. A strategy_id such as "abc" makes
            // getInt throw, which answers "0".
            if (jsonObject.has("act") && jsonObject.has("name") && jsonObject.has("strategy_id")) {
                act = jsonObject.getString("act");
                name = jsonObject.getString("name");
                strategyId = jsonObject.getInt("strategy_id");
                callBack.onResult("1");
            }
        } catch (e: Throwable ) {
            e.printStackTrace()
            callBack.onResult("0")
        }
    }
}
