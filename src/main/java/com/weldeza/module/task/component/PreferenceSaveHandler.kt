/*
 * Stores one string pair sent by a web page in the app preferences. It replies "1", or "0" if the
 * payload is not JSON.
 */
package com.weldeza.module.task.component

import com.base.common.Custom
import configs.appPreferences
import org.json.JSONObject
import wendu.webviewjavascriptbridge.WVJBWebView

object PreferenceSaveHandler : WVJBWebView.WVJBHandler<Any?, Any?> {

    override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any?>) {
        try {
            val jsonObject = JSONObject(data.toString())

            // getString throws when key or value is missing, so nothing is written in that case
            // and the reply is "0".
            appPreferences(Custom.application).edit().putString(jsonObject.getString("key"), jsonObject.getString("value")).apply()

            callback.onResult("1")
        } catch (t: Throwable) {
            t.printStackTrace()
            callback.onResult("0")
        }
    }
}
