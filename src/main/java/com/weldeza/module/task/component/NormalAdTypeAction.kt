/*
 * Action whose effect depends on the type code it was built with.
 */
package com.weldeza.module.task.component

import com.weldeza.module.task.viewmodel.GameViewModel
import wendu.webviewjavascriptbridge.WVJBWebView

class NormalAdTypeAction(val type: Int, val view: WVJBWebView, val callbackName: String, val model: GameViewModel?) : () -> Unit {
    override fun invoke() {
        // Type 6 sends the type back to the page and, if a model exists, loads the share QR code.
        // Types 3 and 5 show the normal ad, and other codes do nothing.
        when (type) {
            6 -> {
                view.callHandler(callbackName, type)
                model?.loadShareQrcode()
            }
            3, 5 -> {
                WVJBWebViewHelper.normalAdDialog.showAd()
            }
        }
    }
}
