/*
 * Builds one JSON object holding the platform, the app version, the stored token and device
 * identifiers from Constants, and returns its string form to the page. Only a JSONException is
 * caught and answered with "0". Other exceptions from these lookups are not caught here.
 */
package com.weldeza.module.task.component

import app.network.TokenStore
import com.base.common.BaseApplication
import configs.Constants
import org.json.JSONException
import org.json.JSONObject
import wendu.webviewjavascriptbridge.WVJBWebView

/**
 * 获取设备及 token 相关信息。
 *
 * 返回 JSON 包含 `platform`、`version`、`token`，其余字段为应用配置中的设备标识。
 */
object DeviceInfoHandler : WVJBWebView.k_2<Any, Any> {
    override fun a(message: Any, callback: WVJBWebView.n_2<Any>) {
        try {
            val jsonObject = JSONObject()
            jsonObject.put("platform", "android")
            jsonObject.put("version", Constants.versionName())
            // The token is read through the application context, not an activity context.
            jsonObject.put(
                "token",
                TokenStore.getToken(BaseApplication.getContext())
            )
            jsonObject.put("android_device_id", Constants.deviceId())
            jsonObject.put("android_imei", Constants.imei())
            jsonObject.put("android_uuid", Constants.uuid())
            jsonObject.put("udi", Constants.udi())
            jsonObject.put("uid", Constants.uid())
            jsonObject.put("qid", Constants.qid())
            callback.onResult(jsonObject.toString())
        } catch (e: JSONException) {
            e.printStackTrace()
            callback.onResult("0")
        }
    }

}
