/*
 * Answers a JavaScript request with one JSON string that holds the platform, app version, login
 * token, and device and user identifiers. The incoming data is ignored.
 */
package com.weldeza.module.task.component

import com.base.common.BaseApplication

import app.network.TokenStore

import configs.Constants

import org.json.JSONException
import org.json.JSONObject

object DeviceInfoBridge : ZmX5WebView.JsHandler<Any?, Any?> {

    override fun handle(data: Any?, callback: ZmX5WebView.JsCallback<Any?>) {
        try {
            // Every key is written on each call, so the page always receives the full set of
            // fields.
            val json = JSONObject()
            json.put("platform", "android")
            json.put("version", Constants.version)
            json.put("token", TokenStore.getToken(
                BaseApplication.getInstance()))
            json.put("android_device_id", Constants.deviceId)
            json.put("android_imei", Constants.imei)
            json.put("android_uuid", Constants.uuid)
            json.put("udi", Constants.udi)
            json.put("uid", Constants.uid)
            json.put("qid", Constants.qid)
            callback.onResult(json.toString())
        } catch (e: JSONException) {
            e.printStackTrace()
            // A JSONObject string always starts with a brace, so the literal "0" lets the page
            // tell a failure apart from a real reply.
            callback.onResult("0")
        }
    }
}
