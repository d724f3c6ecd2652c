/*
 * Copies the "text" field of a JSON payload from JavaScript to the system clipboard and answers
 * "1" on success or "0" otherwise.
 */
package com.weldeza.module.task.component

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import configs.Constants
import lib.base.common.router.AdPresenter
import org.json.JSONObject

object ClipboardCopyHandler : ZmX5WebView.JsHandler<Any, Any> {
    override fun handle(data: Any, callback: ZmX5WebView.JsCallback<Any>) {
        try {
            val json = JSONObject(data.toString())
            // A payload without "text" is answered "0" and the clipboard is left alone.
            if (json.has("text")) {
                val text = json.getString("text")
                val activity = AdPresenter.currentActivity()
                val cm = activity?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                val mClipData = ClipData.newPlainText(Constants.clipLabel(),text)
                cm.setPrimaryClip(mClipData)
                callback.onResult("1")
            } else {
                callback.onResult("0")
            }
        } catch (e: Exception) {
            callback.onResult("0")
        }
    }
}
