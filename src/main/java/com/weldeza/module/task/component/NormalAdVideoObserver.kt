/*
 * Turns a video ad load result into display. On success it builds the ad in the container,
 * dismisses the custom render dialog if it is added, and registers close and no-ad handlers. Every
 * no-ad path calls the page's JS function only when the shared close flag is not -1 and
 * checkAdType(videoPos) holds.
 */
package com.weldeza.module.task.component

import ads.core.AdManager
import ads.core.AdResult
import android.view.ViewGroup
import androidx.lifecycle.Observer
import kotlin.jvm.internal.Ref
import lib.base.common.log.Logger

internal class NormalAdVideoObserver(
    private val container: ViewGroup,
    val webView: ZmX5WebView,
    val callBack: String,
    val closeCallBack: Ref.IntRef,
    private val videoPos: String
) : Observer<AdResult> {

    override fun onChanged(result: AdResult?) {
        if (result != null && result.isSuccess()) {
            val createNormalAdBuilder = AdManager.createAdBuilder(result, container)
            if (createNormalAdBuilder == null) {
                Logger.tag("WVJBWebViewHelper").d("onNoAD callBack=$callBack,isCloseCallBack=${closeCallBack.element}")
                // For example, a payload without isCloseCallBack leaves the flag at -1, so no JS
                // runs even when checkAdType is true.
                if (closeCallBack.element != -1 && RRX5WebViewHelper.checkAdType(videoPos)) {
                    webView.invokeJs(callBack)
                }
                return
            }
            val dialog = RRX5WebViewHelper.getCustomerRenderDialog()
            if (dialog.isAdded()) {
                RRX5WebViewHelper.getCustomerRenderDialog().dismissAllowingStateLoss()
            }
            // Both actions receive this observer itself and reach webView, callBack and
            // closeCallBack through its non-private properties.
            createNormalAdBuilder.onVideoClose(NormalAdCloseAction(this))
            createNormalAdBuilder.onAdClose(NormalAdNoAdAction(this))
            createNormalAdBuilder.onNoAd {
                Logger.tag("WVJBWebViewHelper").d("onNoAD callBack=$callBack,isCloseCallBack=${closeCallBack.element}")
                if (closeCallBack.element != -1 && RRX5WebViewHelper.checkAdType(videoPos)) {
                    webView.invokeJs(callBack)
                }
            }
            return
        }
        Logger.tag("WVJBWebViewHelper").d("onNoAD callBack=$callBack,isCloseCallBack=${closeCallBack.element}")
        if (closeCallBack.element != -1 && RRX5WebViewHelper.checkAdType(videoPos)) {
            webView.invokeJs(callBack)
        }
    }
}
