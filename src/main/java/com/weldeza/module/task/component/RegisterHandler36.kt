/*
 * Shows a rewarded video for a game page on request. The handler loads the fixed app_game_video
 * placement and shows it in the given container once the load succeeds. On reward it calls back
 * into the page with one of two handler names, chosen by type.
 */
package com.weldeza.module.task.component

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.base.common.util.ToastUtils
import org.json.JSONObject
import ads.core.AdManager
import ads.core.AdSwitch
import ads.core.AdResult
import wendu.webviewjavascriptbridge.WVJBWebView

class RegisterHandler36<T : Any, R>(
    private val fragment: Fragment,
    private val group: ViewGroup,
    private val view: WVJBWebView
) : WVJBWebView.WVJBHandler<Any, Any> {
    override fun handler(data: Any?, responseCallback: WVJBWebView.WVJBResponseCallback<Any>?) {
        try {
            // When ads are blocked, the method returns without answering responseCallback.
            if (AdSwitch.isBlocked()){
                return
            }

            val jsonObject = JSONObject(data!!.toString())
            var type = 0
            // type defaults to 0; only 1 selects the revive callback, and any other value selects
            // the spirit callback.
            if (jsonObject.has("type")) {
                type = jsonObject.getInt("type")
            }
            ToastUtils.toast("正在加载视频")
            AdManager.loadAd("app_game_video")?.observe(fragment) { result: AdResult? ->
                if (result?.isSuccess() == true) {
                    AdManager.showAd(result, group)?.onReward {
                        if (type == 1) {
                            view.callHandler("gameReviveCallback")
                        } else {
                            view.callHandler("gameSpiritCallback")
                        }
                    }
                }
            }
            // "1" is sent right after the load is requested, before any result arrives, so it only
            // means the request started; a malformed payload lands in the catch and sends "0".
            responseCallback!!.onResult("1")
        } catch (e: Throwable) {
            e.printStackTrace()
            responseCallback!!.onResult("0")
        }

    }

}
