package com.weldeza.module.task.component

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.base.common.util.ToastUtils
import org.json.JSONObject
import wendu.webviewjavascriptbridge.WVJBWebView
import ads.core.AdManager
import ads.core.AdSwitch

class VideoAdRewardHandler<T, R>(
    private val fragment: Fragment,
    private val group: ViewGroup,
    private val webView: WVJBWebView?
) : WVJBWebView.WVJBHandler<Any, Any> {

    override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any>) {
        try {
            if (AdSwitch.isAdDisabled()) {
                return
            }
            // The data must be JSON with an integer taskId. Otherwise this throws before the
            // toast, no ad is requested, and the page gets "0".
            val taskId = JSONObject(data.toString()).getInt("taskId")
            ToastUtils.toast("正在加载视频")
            AdManager.getLiveData("app_task_video2")?.observe(fragment, {
                if (it != null && it.isOpen) {
                    AdManager.createBanner(it, group)?.addRewardListener {
                        // taskId is sent back with the reward. If webView is null, the reward is
                        // dropped without notice.
                        webView?.callHandler("videoAdCallback", taskId)
                    }
                }
            })
            // "1" is sent before any video plays. It only confirms the request was accepted.
            callback.onResult("1")

        } catch (e: Throwable) {
            e.printStackTrace()
            callback.onResult("0")
        }
    }


}
