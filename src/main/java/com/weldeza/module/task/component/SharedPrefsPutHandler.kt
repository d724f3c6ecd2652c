/*
 * Saves one string pair sent by the page into the app preferences. The data must be JSON with
 * "key" and "value" fields; the page gets "1" on success and "0" on any failure.
 */
package com.weldeza.module.task.component

import com.base.common.Custom
import configs.appPreferences
import org.json.JSONObject
import wendu.webviewjavascriptbridge.WVJBWebView

//SharedPreferences 存储h5 返回数据 key value
object SharedPrefsPutHandler : WVJBWebView.WVJBHandler<Any, Any> {
    override fun handler(data: Any, callback: WVJBWebView.WVJBResponseCallback<Any>) {
        try {
            val jsObj = JSONObject(data.toString())
            val editor = appPreferences(Custom.applicationContext()).edit()
            editor.putString(jsObj.getString("key"), jsObj.getString("value"))
            // apply() commits in memory at once and writes to disk later, so a read right after
            // this one sees the value.
            editor.apply()
            callback.onResult("1")
        } catch (t: Throwable) {
            t.printStackTrace()
            callback.onResult("0")
        }
    }
}
