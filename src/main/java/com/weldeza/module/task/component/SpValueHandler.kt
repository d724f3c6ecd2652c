/*
 * Answers a bridge request for a stored value. The key from the page's JSON picks a typed
 * SharedPreferences read by its suffix, the suffix is cut off to get the stored name, and the
 * result goes back as a string. Parse or read failures are printed, and the callback is left
 * unanswered.
 */
package com.weldeza.module.task.component

import app.network.TokenStore
import com.base.common.BaseApplication
import com.base.common.Custom
import configs.sharedPreferences
import org.json.JSONObject

/**
 * 按 key 的后缀读取对应类型的 SharedPreferences 值，SAVE_TOKEN 返回 token
 */
internal object SpValueHandler : ZmX5WebView.JsHandler<Any, Any> {
    override fun handle(data: Any, callback: ZmX5WebView.JsCallback<Any>) {
        try {
            val json = JSONObject(data.toString())
            val key = json.getString("key")
            // Checks run in order and the first match wins; a key with none of the suffixes is
            // read as a plain string under the full key.
            val value = when {
                key.equals("SAVE_TOKEN") -> {
                    TokenStore.instance.getToken(BaseApplication.installExceptionHandlers())
                }
                key.endsWith("_int") -> {
                    // Example: "coins_int" has length 9, so substring(0, 5) gives "coins", and
                    // getInt("coins", 0) is sent back as "0" when unset.
                    Custom.instance.sharedPreferences().getInt(key.substring(0, key.length - 4), 0)
                        .toString()
                }
                key.endsWith("_long") -> {
                    Custom.instance.sharedPreferences()
                        .getLong(key.substring(0, key.length - 5), 0).toString()
                }
                key.endsWith("_boolean") -> {
                    Custom.instance.sharedPreferences()
                        .getBoolean(key.substring(0, key.length - 8), false).toString()
                }
                key.endsWith("_float") -> {
                    Custom.instance.sharedPreferences()
                        .getFloat(key.substring(0, key.length - 6), 0F).toString()
                }
                else -> {
                    // A string key that is not stored answers "-1".
                    Custom.instance.sharedPreferences().getString(key, "-1")!!
                }
            }
            callback.onResult(value)
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }
}
