/*
 * This bridge handler reads taskId from the JSON data and registers an observer on the
 * "app_task_video2" ad result. When an open result's banner grants a reward, it calls the page's
 * "videoAdCallback" with that id. It answers "1" once registered and "0" on any throwable,
 * including data without an integer taskId.
 */
package com.weldeza.module.task.component

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.base.common.util.ToastUtils
import org.json.JSONObject
import wendu.webviewjavascriptbridge.WVJBWebView
import ads.core.AdManager
import ads.core.AdResult
import ads.core.AdSwitch

class VideoAdRewardHandler<T, R>(
    private val fragment: Fragment,
    private val group: ViewGroup,
    private val webView: WVJBWebView?
) : WVJBWebView.WVJBHandler<Any, Any> {
    /**
     * Holds the observer registered by the last call, so the next call can remove just that one
     * and leave other observers in place.
     */
    private var adObserver: Observer<AdResult>? = null

    override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any>) {
        try {
            if (AdSwitch.isAdDisabled()) {
                return
            }
            val taskId = JSONObject(data.toString()).getInt("taskId")
            ToastUtils.toast("正在加载视频")
            // Only this call's observer stays, so one ad result makes one banner and one reward.
            val liveData = AdManager.getLiveData("app_task_video2")
            adObserver?.let { liveData?.removeObserver(it) }
            adObserver = Observer<AdResult> {
                if (it != null && it.isOpen) {
                    AdManager.createBanner(it, group)?.addRewardListener {
                        // Example: data {"taskId": 5} makes the reward call videoAdCallback with
                        // 5. When webView is null, nothing is called.
                        webView?.callHandler("videoAdCallback", taskId)
                    }
                }
            }
            liveData?.observe(fragment, adObserver!!)
            callback.onResult("1")

        } catch (e: Throwable) {
            e.printStackTrace()
            callback.onResult("0")
        }
    }


}
