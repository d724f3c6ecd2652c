/*
 * Receives analytics events that web pages send over the JavaScript bridge and forwards them to
 * EventReporter. It sends the event name, the sub-name and a comma-split value list. An event is
 * reported only when en, en_sub and kv_value are all present. If any of those keys is missing,
 * reporting is skipped and no reply is sent.
 */
package com.weldeza.module.task.component

import core.base.app.log.DebugLog
import org.json.JSONObject
import app.sdk.EventReporter
import wendu.webviewjavascriptbridge.WVJBWebView

object BigDataReportHandler : WVJBWebView.WVJBHandler<Any?, Any?> {

    // Only failures are answered; a successful report sends no result back.
    override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any?>) {
        try {
            // data.toString() turns a null payload into the text "null". JSONObject rejects that
            // text, so the catch block replies "0".
            val jsonObject = JSONObject(data.toString())

            var act: String? = null
            var kv: String? = null
            if (jsonObject.has("act")) {
                act = jsonObject["act"] as String
                if (jsonObject.has("data")) {
                    kv = jsonObject["data"] as String
                    val split = kv.split(",")
                }
            }
            var en: String? = null
            var subEn: String? = null
            var kvValue: String? = null
            if (jsonObject.has("en")) {
                // The as String casts throw for non-string values such as numbers, and the
                // Throwable catch turns that into a "0" reply.
                en = jsonObject["en"] as String
                if (jsonObject.has("en_sub")) {
                    subEn = jsonObject["en_sub"] as String
                    if (jsonObject.has("kv_value")) {
                        kvValue = jsonObject["kv_value"] as String
                        DebugLog.tag("H5BigDataReportV2Log").log("en=$en, subEn=$subEn, kvValue=${kvValue.split(",")}")
                        // A kv_value of "a,b,c" is reported as [a, b, c]. An empty string gives a
                        // one-element list holding "".
                        EventReporter.reportEvent(en, subEn, kvValue.split(","))
                    }
                }
            }
        } catch (t: Throwable) {
            t.printStackTrace()
            callback.onResult("0")
        }
    }
}
