/*
 * Receives a JSON string from the web page and sends an analytics event to EventReporter only when
 * the keys en, en_sub and kv_value are all present. The callback gets "0" only when parsing or a
 * cast fails, and a successful report sends no result back.
 */
package com.weldeza.module.task.component

import lib.base.common.log.Logger
import org.json.JSONObject
import app.sdk.EventReporter

/**
 * H5 数据上报 Handler
 * 解析 JSON 数据，调用 EventReporter 上报事件
 */
object BigDataReportHandler : ZmX5WebView.JsHandler<Any, Any> {

    override fun handle(data: Any?, callBack: ZmX5WebView.JsCallback<Any>) {
        try {
            // A null payload becomes the text "null", which is not a JSON object, so it throws and
            // goes to the catch block.
            val json = JSONObject(data.toString())
            val act: String
            val en: String
            val subEn: String
            val kvValue: String
            if (json.has("act")) {
                act = json.get("act") as String
                if (json.has("data")) {
                    val tdEventId = json.get("data") as String
                    tdEventId.split(",")
                }
            }
            if (json.has("en")) {
                // The as String cast throws if the value is a number or other non-string, and that
                // also goes to the catch block.
                en = json.get("en") as String
                if (json.has("en_sub")) {
                    subEn = json.get("en_sub") as String
                    if (json.has("kv_value")) {
                        kvValue = json.get("kv_value") as String
                        Logger.tag("H5BigDataReportV2Log").log("en=$en, subEn=$subEn, kvValue=${kvValue.split(",")}")
                        // kv_value is split on commas before it is reported, so "1,2" is sent as
                        // the list ["1", "2"].
                        EventReporter.reportEvent(en, subEn, kvValue.split(","))
                    }
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            callBack.onResult("0")
        }
    }
}
