/*
 * Unless ads are disabled, this bridge handler observes the "app_task_video2" ad result for the
 * fragment. When an open result arrives, it builds a banner whose reward calls the page's
 * "signInVideoAdCallback". It answers "1" right after registering, before any ad appears, and "0"
 * if anything throws. When ads are disabled, no answer is sent.
 */
package com.weldeza.module.task.component

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.base.common.util.ToastUtils
import wendu.webviewjavascriptbridge.WVJBWebView
import ads.core.AdManager
import ads.core.AdSwitch

class SignInVideoHandler<T, R>(
    private val fragment: Fragment,
    private val group: ViewGroup,
    private val webView: WVJBWebView
) : WVJBWebView.WVJBHandler<Any, Any> {

    override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any>) {
        try {
            if (AdSwitch.isAdDisabled()) {
                return
            }
            ToastUtils.toast("正在加载视频")
            val liveData = AdManager.getLiveData("app_task_video2")
            // Dropping all of the fragment's observers first keeps repeated calls from stacking
            // listeners on the same LiveData.
            liveData?.removeObservers(fragment)
            liveData?.observe(fragment, {
                if (it != null && it.isOpen) {
                    AdManager.createBanner(it, group)?.addRewardListener {
                        webView.callHandler("signInVideoAdCallback")
                    }
                }
            })
            callback.onResult("1")
        } catch (e: Throwable) {
            e.printStackTrace()
            callback.onResult("0")
        }
    }
}
