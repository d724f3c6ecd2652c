/*
 * Copies the text field of a bridge payload to the system clipboard under the app's clip label. It
 * replies "1" on success and "0" otherwise.
 */
package com.weldeza.module.task.component

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import configs.Constants
import core.base.app.router.RouteService
import org.json.JSONObject
import wendu.webviewjavascriptbridge.WVJBWebView

object ClipboardCopyHandler : WVJBWebView.WVJBHandler<Any?, Any?> {

    override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any?>) {
        try {
            val jsonObject = JSONObject(data.toString())
            if (jsonObject.has("text")) {
                val text = jsonObject.getString("text")
                // With no current activity, the cast of null throws. The Exception catch turns
                // that into a "0" reply, as it does for a payload that is not JSON.
                val cmb = RouteService.currentActivity()?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                cmb.setPrimaryClip(ClipData.newPlainText(Constants.clipLabel, text))
                callback.onResult("1")
            } else {
                callback.onResult("0")
            }
        } catch (t: Exception) {
            callback.onResult("0")
        }
    }
}
