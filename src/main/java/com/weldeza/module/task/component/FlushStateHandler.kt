/*
 * Bridge handler that plays the gold sound and ignores both the payload and the callback.
 */
package com.weldeza.module.task.component

import app.support.RingPlayer
import wendu.webviewjavascriptbridge.WVJBWebView

object FlushStateHandler : WVJBWebView.WVJBHandler<Any, Any> {
    override fun handler(value: Any, callback: WVJBWebView.WVJBResponseCallback<Any>) {
        RingPlayer.playGoldSound()
    }
}
