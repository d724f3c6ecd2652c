package com.weldeza.module.task.component

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import core.base.lib.log.Logger
import org.json.JSONObject
import sdk.ad.AdManager
import sdk.ad.AdSwitch
import sdk.ad.result.AdResult
import wendu.webviewjavascriptbridge.WVJBWebView

class RegisterHandler47<T : Any, R>(
    private val fragment: Fragment,
    private val group: ViewGroup,
    private val view: WVJBWebView
) : WVJBWebView.k<Any, Any> {
    override fun a(data: Any?, responseCallback: WVJBWebView.n<Any>?) {
        try {
            if (AdSwitch.isBlocked()) {
                return
            }
            val jsonObject = JSONObject(data!!.toString())
            val callBack = jsonObject.getString("callBack")
            val adName = jsonObject.getString("chaPingAdName")
            Logger.tag(WVJBWebViewHelper.getTag()).d("showChaPingAd=====jsonObject=$jsonObject")
            AdManager.loadAd(adName)?.observe(fragment) { result: AdResult? ->
                if (result?.isSuccess() == true) {
                    AdManager.showAd(result, group)?.apply {
                        onAdClose {
                            Logger.tag(WVJBWebViewHelper.getTag()).d("showChaPingAd=====onAdClose")
                            view.n(callBack)
                        }
                        onNoAd {
                            if (WVJBWebViewHelper.checkDialogAdType(adName)) {
                                Logger.tag(WVJBWebViewHelper.getTag()).d("showChaPingAd=====onNoAD")
                                view.n(callBack)
                            }
                        }
                    } ?: run {
                        if (WVJBWebViewHelper.checkDialogAdType(adName)) {
                            Logger.tag(WVJBWebViewHelper.getTag()).d("showChaPingAd=====onNoAD apply")
                            view.n(callBack)
                        }
                    }
                } else {
                    if (WVJBWebViewHelper.checkDialogAdType(adName)) {
                        Logger.tag(WVJBWebViewHelper.getTag()).d("showChaPingAd=====onNoAD apply1")
                        view.n(callBack)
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
