/*
 * Bridge handler that, unless ads are switched off, loads the video ad slot "app_jingcai_video2"
 * and shows it in the given container. Once the reward fires, it calls the page's JS handler
 * "guessAdCallback". The bridge is answered "1" as soon as loading starts, not when the ad
 * finishes, and "0" if anything throws.
 */
package com.weldeza.module.task.component

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.base.common.util.ToastUtils
import ads.core.AdManager
import ads.core.AdResult
import ads.core.AdSwitch
import wendu.webviewjavascriptbridge.WVJBWebView

class RegisterHandler22(
    private val fragment: Fragment,
    private val group: ViewGroup,
    private val view: WVJBWebView,
) : WVJBWebView.WVJBHandler<Any, Any> {

    override fun handler(data: Any, callback: WVJBWebView.WVJBResponseCallback<Any>) {
        try {
            if (!AdSwitch.isClosed()) {
                ToastUtils.showToastNow("正在加载视频")
                val liveData = AdManager.load("app_jingcai_video2")
                // Observing with the fragment as lifecycle owner stops delivery once the fragment
                // is destroyed.
                liveData?.observe(fragment, Observer<AdResult> {
                    if (it != null && it.isSuccess()) {
                        AdManager.show(it, group)?.onReward {
                            view.callHandler("guessAdCallback")
                        }
                    }
                })
            } else {
                // When ads are switched off, the method returns without calling the callback.
                return
            }
            // Reached right after the load is requested, before any ad result arrives.
            callback.onResult("1")
        } catch (e: Throwable) {
            e.printStackTrace()
            callback.onResult("0")
        }
    }
}
