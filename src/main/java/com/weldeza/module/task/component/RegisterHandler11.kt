/*
 * Bridge handler that, on each page request, observes the shared ad LiveData for the task video
 * slot; once an opened result arrives it builds a banner in the given container, whose reward
 * calls the page's signInVideoAdCallback. The page is answered "1" as soon as observation is
 * registered, before any ad appears, or "0" if a step throws.
 */
package com.weldeza.module.task.component

import ads.core.AdManager
import ads.core.AdSwitch
import ads.core.AdResult
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.base.common.util.ToastUtils
import wendu.webviewjavascriptbridge.WVJBWebView

/**
 * 签到广告
 */
@Suppress("UNCHECKED_CAST")
class RegisterHandler11<T : Any?, R : Any?>(
    private val fragment: Fragment,
    private val group: ViewGroup,
    private val webView: WVJBWebView
) : WVJBWebView.WVJBHandler<T, R> {
    private var adObserver: Observer<AdResult>? = null

    override fun handler(data: T, resultCallback: WVJBWebView.WVJBResponseCallback<R>?) {
        try {
            // When ads are blocked, the handler returns at once and never calls
            // resultCallback, so the page gets no reply.
            if (AdSwitch.isBlocked()) return
            ToastUtils.toast( "正在加载视频")
            val liveData = AdManager.getLiveData("app_task_video2")
            // Drops the previous request's observer so repeated taps leave one banner builder and
            // one callback.
            adObserver?.let { liveData?.removeObserver(it) }
            adObserver = Observer<AdResult> { t ->
                if (t?.isOpen() == true) {
                    val adView = AdManager.createBanner(t!!, group)
                    adView?.addRewardListener {
                        webView.callHandler("signInVideoAdCallback")
                    }
                }
            }
            // Observation is bound to the fragment's lifecycle and stops when that fragment is
            // destroyed.
            liveData?.observe(fragment, adObserver!!)
            resultCallback!!.onResult("1" as R)
        } catch (e: Throwable) {
            e.printStackTrace()
            resultCallback!!.onResult("0" as R)
        }
    }

}
