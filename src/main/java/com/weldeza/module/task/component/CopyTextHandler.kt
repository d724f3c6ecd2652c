/*
 * Bridge handler that copies the "text" field of a JSON payload to the clipboard through the
 * current activity. It answers "1" on success and "0" when the field is absent or anything fails.
 */
package com.weldeza.module.task.component

import android.content.ClipData
import android.content.ClipboardManager
import configs.Constants
import lib.base.common.router.AdPresenter
import org.json.JSONObject
import wendu.webviewjavascriptbridge.WVJBWebView

object CopyTextHandler : WVJBWebView.WVJBHandler<Any, Any> {
    override fun handler(value: Any, callback: WVJBWebView.WVJBResponseCallback<Any>) {
        try {
            // Malformed JSON throws here and reaches the catch, which answers "0"; so does any
            // failure while getting the clipboard or setting the clip.
            val jsonObject = JSONObject(value.toString())
            if (jsonObject.has("text")) {
                val text = jsonObject.getString("text")
                val clipboardManager =
                    AdPresenter.router.currentActivity()?.getSystemService("clipboard") as ClipboardManager
                val clipData = ClipData.newPlainText(Constants.M.clipLabel(), text)
                clipboardManager.setPrimaryClip(clipData)
                callback.onResult("1")
            } else {
                callback.onResult("0")
            }
        } catch (e: Exception) {
            callback.onResult("0")
        }
    }
}
