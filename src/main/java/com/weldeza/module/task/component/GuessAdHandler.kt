/*
 * Loads the "app_jingcai_video2" ad for a bridge call when AdSwitch is enabled and observes the
 * result on the fragment's lifecycle. When the result is open, it shows the ad in the container,
 * and on reward it passes "guessAdCallback" to the web view. The callback gets "1" as soon as
 * observation is set up, before any ad appears, and "0" if setup throws.
 */
package com.weldeza.module.task.component

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.base.common.util.ToastUtils
import ads.core.AdManager
import ads.core.AdSwitch
import wendu.webviewjavascriptbridge.WVJBWebView

class GuessAdHandler(
    private val fragment: Fragment,
    private val container: ViewGroup,
    private val webView: WVJBWebView
) : WVJBWebView.k_2<Any, Any> {
    override fun a(data: Any?, callback: WVJBWebView.n_2<Any>) {
        try {
            if (!AdSwitch.isEnabled) return
            ToastUtils.toast("正在加载视频")
            val liveData = AdManager.getLiveData("app_jingcai_video2")
            // Removing earlier observers keeps repeated calls from stacking duplicate reward
            // listeners.
            liveData?.removeObservers(fragment)
            liveData?.observe(fragment) { result ->
                if (result?.isOpen == true) {
                    AdManager.createBanner(result, container)?.addRewardListener {
                        webView.n("guessAdCallback")
                    }
                }
            }
            callback.onResult("1")
        } catch (e: Throwable) {
            e.printStackTrace();
            callback.onResult("0")
        }
    }
}
