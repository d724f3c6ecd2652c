/*
 * Shows an interstitial ad whose placement comes from the page's chaPingAdName, then calls the
 * page's callBack handler once the ad is over. Closing the ad always calls back. When no ad can be
 * shown, the page is told only if isDialogAdType accepts the placement; otherwise it is never
 * called. "1" is sent as soon as the load is requested.
 */
package com.weldeza.module.task.component

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import lib.base.common.log.Logger
import org.json.JSONObject
import ads.core.AdManager
import ads.core.AdSwitch
import ads.core.AdResult
import wendu.webviewjavascriptbridge.WVJBWebView

class ShowChaPingAdHandler<T : Any, R>(
    private val fragment: Fragment,
    private val group: ViewGroup,
    private val view: WVJBWebView
) : WVJBWebView.WVJBHandler<Any, Any> {
    override fun handler(data: Any?, responseCallback: WVJBWebView.WVJBResponseCallback<Any>?) {
        try {
            if (AdSwitch.isBlocked()) {
                return
            }
            val jsonObject = JSONObject(data!!.toString())
            // Both keys are required: getString throws on a missing one, and the catch then sends
            // "0".
            val callBack = jsonObject.getString("callBack")
            val adName = jsonObject.getString("chaPingAdName")
            Logger.tag(WVJBWebViewHelper.TAG).d("showChaPingAd=====jsonObject=$jsonObject")
            AdManager.loadAd(adName)?.observe(fragment) { result: AdResult? ->
                if (result?.isSuccess() == true) {
                    AdManager.showAd(result, group)?.apply {
                        onAdClose {
                            Logger.tag(WVJBWebViewHelper.TAG).d("showChaPingAd=====onAdClose")
                            view.callHandler(callBack)
                        }
                        onNoAd {
                            if (WVJBWebViewHelper.isDialogAdType(adName)) {
                                Logger.tag(WVJBWebViewHelper.TAG).d("showChaPingAd=====onNoAD")
                                view.callHandler(callBack)
                            }
                        }
                    } ?: run {
                        if (WVJBWebViewHelper.isDialogAdType(adName)) {
                            Logger.tag(WVJBWebViewHelper.TAG).d("showChaPingAd=====onNoAD apply")
                            view.callHandler(callBack)
                        }
                    }
                } else {
                    if (WVJBWebViewHelper.isDialogAdType(adName)) {
                        Logger.tag(WVJBWebViewHelper.TAG).d("showChaPingAd=====onNoAD apply1")
                        view.callHandler(callBack)
                    }
                }
            }

            responseCallback!!.onResult("1")
        } catch (e: Throwable) {
            Logger.tag("showChaPingAd").e("Throwable=${e.printStackTrace()}")
            responseCallback!!.onResult("0")
        }
    }
}
