/*
 * Shows the video ad slot "app_game_video" for a game page, unless ads are switched off. When the
 * reward fires, it calls one of two JS handlers chosen by the request's "type". The bridge is
 * answered "1" right after the load is requested, and also when ads are off. Parse errors or other
 * exceptions answer "0".
 */
package com.weldeza.module.task.component

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import com.base.common.util.ToastUtils
import org.json.JSONObject
import ads.core.AdManager
import ads.core.AdResult
import ads.core.AdSwitch
import wendu.webviewjavascriptbridge.WVJBWebView

//展示视频广告
class RegisterHandler38(
        private val fragment: Fragment,
        private val group: ViewGroup,
        private val view: WVJBWebView,
) : WVJBWebView.k_2<Any, Any> {

    override fun a(data: Any, callback: WVJBWebView.n_2<Any>) {
        try {
            if (!AdSwitch.isClosed()) {
                val obj = JSONObject(data.toString())
                // "type" defaults to 0 when absent; a non-integer value makes getInt throw, which
                // the catch turns into "0".
                var type = 0
                if (obj.has("type")) {
                    type = obj.getInt("type")
                }

                ToastUtils.showToastNow("正在加载视频")
                AdManager.load("app_game_video")?.observe(fragment, Observer<AdResult> {
                    if (it != null && it.isSuccess()) {

                        AdManager.show(it, group)?.onReward {
                            // For example, type 1 calls "gameReviveCallback", while 0, 2 or any
                            // other value calls "gameSpiritCallback".
                            when (type) {
                                1 -> view.n("gameReviveCallback")
                                else -> view.n("gameSpiritCallback")
                            }
                        }
                    }
                })

            }

            // Also reached when AdSwitch.isClosed() is true, so a closed switch still answers "1".
            callback.onResult("1")
        } catch (e: Throwable) {
            e.printStackTrace()
            callback.onResult("0")
        }
    }
}
