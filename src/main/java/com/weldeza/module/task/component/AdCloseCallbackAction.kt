/*
 * Runs when an ad closes, and calls the named JavaScript callback only if the shared state holds
 * 100, the mark RewardCallbackAction leaves when the reward arrived before the close.
 */
package com.weldeza.module.task.component

import lib.base.common.log.Logger.DebugLog
import kotlin.jvm.internal.Ref

class AdCloseCallbackAction(
    private val callbackName: String,
    private val closeState: Ref.IntRef,
    private val webView: ZmX5WebView
) : () -> Unit {
    override fun invoke() {
        DebugLog.withTag("WVJBWebViewHelper").info("onAdClose callBack=$callbackName,isCloseCallBack=${closeState.element}")
        if (closeState.element == 100) {
            webView.callJsCallback(callbackName)
        }
    }
}
