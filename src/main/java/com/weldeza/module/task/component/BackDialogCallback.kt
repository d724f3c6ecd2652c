/*
 * Handles the page's reply to a bridge call: only a reply equal to the string "0" posts true on
 * the "back_dialog" channel.
 */
package com.weldeza.module.task.component

import com.jeremyliao.liveeventbus.LiveEventBus
import wendu.webviewjavascriptbridge.WVJBWebView

object BackDialogCallback : WVJBWebView.WVJBResponseCallback<Any> {
    override fun onResult(data: Any?) {
        if (data == "0") {
            LiveEventBus.get("back_dialog", Boolean::class.java).post(true)
        }
    }
}
