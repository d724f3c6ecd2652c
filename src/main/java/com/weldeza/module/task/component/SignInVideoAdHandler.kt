/*
 * Starts a rewarded video when the page asks. Unless ads are blocked, it shows a loading toast and
 * observes the "app_task_video2" live data with the fragment as lifecycle owner. On an open result
 * it builds the ad into group, and the reward listener calls the page's signInVideoAdCallback. "1"
 * is answered once observing starts, before any ad shows.
 */
package com.weldeza.module.task.component

import ads.core.AdManager
import ads.core.AdSwitch
import ads.core.AdResult
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.base.common.util.ToastUtils

/**
 * H5 打开原生视频广告 Handler
 * 加载并显示视频广告，奖励后回调 H5
 */
class SignInVideoAdHandler(
    private val fragment: Fragment,
    private val group: ViewGroup,
    private val view: ZmX5WebView
) : ZmX5WebView.JsHandler<Any, Any> {

    override fun handle(data: Any?, callBack: ZmX5WebView.JsCallback<Any>) {
        try {
            // When ads are blocked, the method returns without answering the callback.
            if (AdSwitch.isBlocked()) {
                return
            }
            ToastUtils.toast("正在加载视频")
            val adLive = AdManager.getLiveData("app_task_video2")
            adLive?.observe(fragment,  Observer<AdResult?> { adResult ->
                if (adResult == null || !adResult.isOpen())
                    return@Observer
                val adPresenter =
                    AdManager.createBanner(adResult, group)

                adPresenter?.addRewardListener {
                    view.callHandler("signInVideoAdCallback");
                }

            })
            callBack.onResult("1")
        } catch (e: Throwable) {
            e.printStackTrace()
            callBack.onResult("0")
        }
    }
}
