/*
 * Runs when an ad reward fires. If the shared state is -1, it calls the JavaScript callback at
 * once; otherwise it stores 100 so AdCloseCallbackAction calls it on close.
 */
package com.weldeza.module.task.component

import lib.base.common.log.Logger.DebugLog
import kotlin.jvm.internal.Ref

class RewardCallbackAction(
    private val callbackName: String,
    private val closeState: Ref.IntRef,
    private val webView: ZmX5WebView
) : () -> Unit {
    override fun invoke() {
        DebugLog.withTag("WVJBWebViewHelper").info("onReward callBack=$callbackName,isCloseCallBack=${closeState.element}")
        if (closeState.element == -1) {
            webView.callJsCallback(callbackName)
        } else {
            closeState.element = 100
        }
    }
}
