/*
 * Bridge handler that answers a page request with a JSON string describing the app and device:
 * platform, app version, the stored login token, and several device and user identifiers. Any JSON
 * error makes the reply "0" instead.
 */
package com.weldeza.module.task.component

import com.base.common.BaseApplication
import configs.Constants
import org.json.JSONException
import org.json.JSONObject
import app.network.TokenStore
import wendu.webviewjavascriptbridge.WVJBWebView

object DeviceInfoHandler : WVJBWebView.WVJBHandler<Any, Any> {
    override fun handler(obj: Any?, callback: WVJBWebView.WVJBResponseCallback<Any>) {
        try {
            val jsonObject = JSONObject()
            jsonObject.put("platform", "android")
            jsonObject.put("version", Constants.version)
            // The token is read from storage on every call, so a login made after the page loaded
            // shows up in the next reply.
            jsonObject.put("token", TokenStore.getToken(BaseApplication.getContext()))
            jsonObject.put("android_device_id", Constants.deviceId)
            jsonObject.put("android_imei", Constants.imei)
            jsonObject.put("android_uuid", Constants.uuid)

            jsonObject.put("udi", Constants.udi)
            jsonObject.put("uid", Constants.uid)
            jsonObject.put("qid", Constants.qid)
            // The reply is the serialized text, not the JSONObject itself.
            callback.onResult(jsonObject.toString())
        } catch (e: JSONException) {
            e.printStackTrace()
            callback.onResult("0")
        }
    }
}
