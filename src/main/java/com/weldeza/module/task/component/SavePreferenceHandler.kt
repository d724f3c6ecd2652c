/*
 * Saves the payload's key and value strings into the app preferences and answers "1", or "0" when
 * the JSON is invalid or a field is missing.
 */
package com.weldeza.module.task.component

import com.base.common.Custom
import configs.preferences
import org.json.JSONObject

/**
 * H5 本地存储保存 Handler
 * 解析 JSON → 保存到 SharedPreferences
 */
object SavePreferenceHandler : ZmX5WebView.JsHandler<Any, Any> {

    override fun handle(data: Any?, callBack: ZmX5WebView.JsCallback<Any>) {
        try {
            val jsonObject = JSONObject(data.toString())
            val sp = (preferences( Custom.context())).edit()
            // getString throws when key or value is absent, and that is what sends those cases to
            // "0".
            sp.putString(jsonObject.getString("key"), jsonObject.getString("value"))
            sp.apply()
            callBack.onResult("1")
        } catch (e: Throwable) {
            e.printStackTrace()
            callBack.onResult("0")
        }
    }

}
