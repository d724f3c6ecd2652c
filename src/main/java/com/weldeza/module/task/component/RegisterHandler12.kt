/*
 * Bridge handler for task video ads. It reads a taskId from the request, observes the shared ad
 * LiveData, and builds a banner in the container when an opened result arrives. The banner's
 * reward sends that taskId back through the page's videoAdCallback. The page is answered "1" once
 * observation is registered, or "0" if parsing or setup throws.
 */
package com.weldeza.module.task.component

import ads.core.AdManager
import ads.core.AdSwitch
import ads.core.AdResult
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.base.common.util.ToastUtils
import org.json.JSONObject
import wendu.webviewjavascriptbridge.WVJBWebView

/*
 * 视频广告
 */
@Suppress("UNCHECKED_CAST")
class RegisterHandler12<T : Any?, R : Any?>(
    private val fragment: Fragment,
    private val group: ViewGroup,
    private val webView: WVJBWebView?
) : WVJBWebView.WVJBHandler<T, R> {
    private var adObserver: Observer<AdResult>? = null

    override fun handler(data: T, resultCallback: WVJBWebView.WVJBResponseCallback<R>?) {
        try {
            // When ads are blocked, the handler returns at once and never calls
            // resultCallback.
            if (AdSwitch.isBlocked()) return
            // data must stringify to a JSON object with an integer taskId, e.g. {"taskId":3};
            // otherwise JSONObject or getInt throws and the page gets "0".
            val taskId = JSONObject(data.toString()).getInt("taskId")
            ToastUtils.toast( "正在加载视频")
            // Only this call's observer stays: an earlier call's would show its banner too and
            // send its own taskId.
            val liveData = AdManager.getLiveData("app_task_video2")
            adObserver?.let { liveData?.removeObserver(it) }
            adObserver = Observer<AdResult> { t ->
                if (t?.isOpen() == true) {
                    val adView = AdManager.createBanner(t!!, group)
                    adView?.addRewardListener {
                        // Sends back the taskId captured from this request; nothing is sent if
                        // webView is null.
                        webView?.callHandler("videoAdCallback", taskId)
                    }
                }
            }
            liveData?.observe(fragment, adObserver!!)
            resultCallback!!.onResult("1" as R)
        } catch (e: Throwable) {
            e.printStackTrace()
            resultCallback!!.onResult("0" as R)
        }
    }

}
