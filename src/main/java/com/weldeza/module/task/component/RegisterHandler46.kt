/*
 * Shows a rewarded video at a placement named by the page and reports the reward through the
 * page's callBack handler. isCloseCallBack picks the timing. When it is absent (-1), the page is
 * called on reward. When any value is present, the call waits until the ad closes, and the no-ad
 * outcomes also call back for placements that isDialogAdType accepts. The load result is observed
 * on the fragment's lifecycle, so all of these calls run after handler has already replied.
 */
package com.weldeza.module.task.component

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.base.common.util.ToastUtils
import lib.base.common.log.Logger
import org.json.JSONObject
import ads.core.AdManager
import ads.core.AdSwitch
import ads.core.AdResult
import wendu.webviewjavascriptbridge.WVJBWebView

class RegisterHandler46<T : Any, R>(
    private val fragment: Fragment,
    private val group: ViewGroup,
    private val view: WVJBWebView
) : WVJBWebView.WVJBHandler<Any, Any> {
    override fun handler(data: Any?, responseCallback: WVJBWebView.WVJBResponseCallback<Any>?) {
        try {
            Logger.tag("WVJBWebViewHelper").d("showNormalAdVideo")
            if (AdSwitch.isBlocked()) {
                return
            }
            val jsonObject = JSONObject(data!!.toString())
            val callBack = jsonObject.getString("callBack")
            val videoPos = jsonObject.getString("video_pos")
            // -1 marks the field as absent; the lambdas below capture and change this local, so it
            // also carries state from onReward to onAdClose.
            var isCloseCallBack = -1
            if (jsonObject.has("isCloseCallBack")) {
                isCloseCallBack = jsonObject.getInt("isCloseCallBack")
            }
            Logger.tag("WVJBWebViewHelper").d("showNormalAdVideo jsonObject=$jsonObject")
            ToastUtils.toast("正在加载视频")
            AdManager.loadAd(videoPos)?.observe(fragment) { result: AdResult? ->
                if (result?.isSuccess() == true) {
                    AdManager.showAd(result, group)?.apply {
                        // A customer render dialog still on screen is removed once the ad shows;
                        // dismissAllowingStateLoss avoids the exception a plain dismiss throws
                        // after the host has saved its state.
                        if (WVJBWebViewHelper.customerRenderDialog.isAdded) {
                            WVJBWebViewHelper.customerRenderDialog.dismissAllowingStateLoss()
                        }

                        onReward {
                            Logger.tag("WVJBWebViewHelper")
                                .d("onReward callBack=$callBack,isCloseCallBack=${isCloseCallBack}")
                            // Example: a payload without isCloseCallBack calls callBack here at
                            // once; with isCloseCallBack=0 the value becomes 100, and the call
                            // waits for onAdClose.
                            if (isCloseCallBack == -1) {
                                view.callHandler(callBack)
                            } else {
                                // rewarded; the callback waits until the ad is closed
                                isCloseCallBack = 100
                            }
                        }

                        onAdClose {
                            Logger.tag("WVJBWebViewHelper")
                                .d("onAdClose callBack=$callBack,isCloseCallBack=${isCloseCallBack}")
                            // Only 100 triggers the call, so an ad closed before any reward never
                            // calls back.
                            if (isCloseCallBack == 100) {
                                view.callHandler(callBack)
                            }
                        }
                        onNoAd { //无广告
                            Logger.tag("WVJBWebViewHelper")
                                .d("onNoAD callBack=$callBack,isCloseCallBack=${isCloseCallBack}")
                            // The same no-ad rule appears in all three failure branches: onNoAd,
                            // showAd returning null, and a failed load.
                            if (isCloseCallBack != -1 && WVJBWebViewHelper.isDialogAdType(videoPos)) {
                                view.callHandler(callBack)
                            }
                        }
                    } ?: run {
                        Logger.tag("WVJBWebViewHelper")
                            .d("onNoAD callBack=$callBack,isCloseCallBack=${isCloseCallBack}")
                        if (isCloseCallBack != -1 && WVJBWebViewHelper.isDialogAdType(videoPos)) {
                            view.callHandler(callBack)
                        }
                    }
                } else {
                    Logger.tag("WVJBWebViewHelper")
                        .d("onNoAD callBack=$callBack,isCloseCallBack=${isCloseCallBack}")
                    if (isCloseCallBack != -1 && WVJBWebViewHelper.isDialogAdType(videoPos)) {
                        view.callHandler(callBack)
                    }
                }
            }
            responseCallback!!.onResult("1")
        } catch (e: Throwable) {
            Logger.tag("showNormalAdVideo").e("Throwable=${e.printStackTrace()}")
            responseCallback!!.onResult("0")
        }

    }

}
