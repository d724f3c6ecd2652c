/*
 * Shows a video ad for the slot named in the request's "video_pos", unless ads are switched off.
 * It reports back to the page through the JS handler named in "callBack". That handler is called
 * once with no arguments when the reward fires. It is called again with "transId" only after both
 * the reward and the close have occurred. The bridge is answered "1" right after loading starts
 * and "0" on any exception.
 */
package com.weldeza.module.task.component

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.base.common.util.ToastUtils
import lib.base.common.log.Logger
import org.json.JSONObject
import ads.core.AdManager
import ads.core.AdResult
import ads.core.AdSwitch
import wendu.webviewjavascriptbridge.WVJBWebView

//展示普通视频广告
class RegisterHandler49(
        private val fragment: Fragment,
        private val group: ViewGroup,
        private val view: WVJBWebView?,
) : WVJBWebView.WVJBHandler<Any, Any> {

    override fun handler(data: Any, callback: WVJBWebView.WVJBResponseCallback<Any>) {
        try {
            if (!AdSwitch.isClosed()) {
                Logger.DebugLog.tag("ahq").debug("showNormalAdVideo")
                val o = JSONObject(data.toString())
                // All three keys are required; a missing one makes getString or getInt throw,
                // which answers "0".
                val callbackMethod = o.getString("callBack")
                val videoPos = o.getString("video_pos")
                val transId = o.getInt("transId")

                ToastUtils.showToastNow("正在加载视频")
                AdManager.load(videoPos)?.observe(fragment, Observer<AdResult> {
                    if (it != null && it.isSuccess()) {

                        val ad = AdManager.show(it, group)
                        // bit 1: 已发放奖励, bit 2: 已关闭
                        var finishCode = 0

                        ad?.onReward {
                            Logger.DebugLog.tag("ActivityLifecycleCall").debug("猜歌 onReward")
                            finishCode = finishCode or 1

                            view?.callHandler(callbackMethod)
                        }
                        ad?.onClose {

                            finishCode = finishCode or 2

                            // For example, reward then close gives 1 or 2 = 3 and sends transId,
                            // while a close without a reward leaves 2 and sends nothing.
                            if (finishCode == 3) {
                                Logger.DebugLog.tag("ActivityLifecycleCall").debug("猜歌 onAdClose")
                                view?.callHandler(callbackMethod, transId)
                            }
                        }
                    }
                })
            } else {
                // When ads are switched off, the method returns without calling the callback.
                return
            }

            callback.onResult("1")
        } catch (e: Throwable) {
            Logger.DebugLog.tag("showNormalAdVideo").error("Throwable=${e.printStackTrace()}")
            callback.onResult("0")
        }
    }
}
