/*
 * Reacts to an ad load result by showing the ad in the container and then calling the page's JS
 * function named by callBack. The close handler always calls it. Every no-ad path first asks
 * RRX5WebViewHelper.checkAdType(adName) and stays silent when that is false.
 */
package com.weldeza.module.task.component

import ads.core.AdManager
import ads.core.AdResult
import android.view.ViewGroup
import androidx.lifecycle.Observer
import lib.base.common.log.Logger

internal class ChaPingAdObserver(
    private val container: ViewGroup,
    private val webView: ZmX5WebView,
    private val callBack: String,
    private val adName: String
) : Observer<AdResult> {

    /**
     * A null or failed result skips to the last check, while a successful result with no builder
     * falls to the check below the builder block.
     */
    override fun onChanged(result: AdResult?) {
        if (result != null && result.isSuccess()) {
            val createNormalAdBuilder = AdManager.createAdBuilder(result, container)
            if (createNormalAdBuilder != null) {
                createNormalAdBuilder.onAdClose {
                    Logger.tag(RRX5WebViewHelper.getLogTag()).d("showChaPingAd=====onAdClose")
                    webView.invokeJs(callBack)
                }
                createNormalAdBuilder.onNoAd {
                    if (!RRX5WebViewHelper.checkAdType(adName)) {
                        return@onNoAd
                    }
                    Logger.tag(RRX5WebViewHelper.getLogTag()).d("showChaPingAd=====onNoAD")
                    webView.invokeJs(callBack)
                }
                return
            }
            if (RRX5WebViewHelper.checkAdType(adName)) {
                Logger.tag(RRX5WebViewHelper.getLogTag()).d("showChaPingAd=====onNoAD apply")
                webView.invokeJs(callBack)
                return
            }
            return
        }
        if (RRX5WebViewHelper.checkAdType(adName)) {
            Logger.tag(RRX5WebViewHelper.getLogTag()).d("showChaPingAd=====onNoAD apply1")
            webView.invokeJs(callBack)
        }
    }
}
