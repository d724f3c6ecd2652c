/*
 * Starts a video ad for the page. It shows a loading toast and observes the ad LiveData with the
 * fragment as lifecycle owner. When an opened result yields a banner whose reward fires, it calls
 * guessAdCallback. The page gets "1" once observation is set up, not when the ad plays, and "0" if
 * anything throws.
 */
package com.weldeza.module.task.component

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import ads.core.AdManager
import ads.core.AdSwitch
import com.base.common.util.ToastUtils

class VideoAdLoadHandler(
    private val fragment: Fragment,
    private val container: ViewGroup,
    private val webView: ZmX5WebView
) : ZmX5WebView.JsHandler<Any, Any> {
    override fun handle(data: Any?, callback: ZmX5WebView.JsCallback<Any>) {
        try {
            // When ads are blocked, nothing loads and the callback is not invoked.
            if(AdSwitch.isBlocked()) {
                return
            }
            ToastUtils.showToastNow("正在加载视频")
            val model = AdManager.getLiveData("app_jingcai_video2")
            // Each call registers a new observer, which stays active until the fragment's
            // lifecycle is destroyed.
            model?.observe(fragment, Observer { result ->
                if (result?.isOpen() == true) {
                    AdManager.createBanner(result, container)?.addRewardListener {
                        webView.callJsCallback("guessAdCallback")
                    }
                }
            })
            // Also reached when the LiveData is null, in which case nothing was observed.
            callback.onResult("1")
        } catch (e: Throwable) {
            e.printStackTrace()
            callback.onResult("0")
        }
    }
}
