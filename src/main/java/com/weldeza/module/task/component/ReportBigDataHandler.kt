/*
 * Bridge handler that forwards analytics events from the web page. When the JSON payload holds
 * "en", "en_sub" and "kv_value", the comma-split values are logged and passed to
 * EventReporter.reportEvent. The callback only answers "0" on a throwable; success sends nothing.
 */
package com.weldeza.module.task.component

import lib.base.common.log.Logger
import org.json.JSONObject
import app.sdk.EventReporter
import wendu.webviewjavascriptbridge.WVJBWebView

object ReportBigDataHandler : WVJBWebView.WVJBHandler<Any, Any> {
    override fun handler(value: Any, callback: WVJBWebView.WVJBResponseCallback<Any>) {
        try {
            val jsonObject = JSONObject(value.toString())
            if (jsonObject.has("act")) {
                val action = jsonObject["act"] as String
                if (jsonObject.has("data")) {
                    val data = jsonObject["data"] as String
                    val datas = data.split(",")
                }
            }
            if(jsonObject.has("en")){
                // Each field is cast to String, so a number in the payload throws
                // ClassCastException and answers "0".
                val en = jsonObject["en"] as String
                if(jsonObject.has("en_sub")) {
                    val subEn = jsonObject["en_sub"] as String
                    if (jsonObject.has("kv_value")) {
                        val kvValue = jsonObject["kv_value"] as String
                        // Kotlin's split keeps empty parts: "a,,b" gives three entries, and an
                        // empty string gives one empty entry.
                        val kvs = kvValue.split(",")
                        val logger = Logger.tag("H5BigDataReportV2Log")
                        logger.info("en=" + en + ", subEn=" + subEn + ", kvValue=" + kvs)
                        EventReporter.reportEvent(en, subEn, kvs)
                    }
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            callback.onResult("0")
        }
    }
}
