/*
 * Handles a page's request for a game video ad. It reads an optional "type" from the JSON payload,
 * registers a fresh GameVideoObserver on the ad LiveData and answers "1" at once, before any ad
 * result exists. A payload that fails to parse, or any other throw, answers "0".
 */
package com.weldeza.module.task.component

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import ads.core.AdManager
import ads.core.AdSwitch
import com.base.common.util.ToastUtils
import kotlin.jvm.internal.Ref
import org.json.JSONObject

class GameVideoHandler(
    private val fragment: Fragment,
    private val container: ViewGroup,
    private val webView: ZmX5WebView
) : ZmX5WebView.JsHandler<Any, Any> {
    /**
     * Last observer registered by this handler; the next request removes it first, so this handler
     * keeps at most one observer on the LiveData.
     */
    private var observer: GameVideoObserver? = null

    override fun handle(data: Any?, callback: ZmX5WebView.JsCallback<Any>) {
        try {
            // When ads are blocked, the method returns without answering the page.
            if(AdSwitch.isBlocked()) {
                return
            }
            val json = JSONObject(data.toString())
            // Defaults to 0. The observer reads it when the reward fires: 1 picks
            // gameReviveCallback, and any other value such as 0 picks gameSpiritCallback.
            val type = Ref.IntRef()
            type.element = 0
            if (json.has("type")) {
                type.element = json.getInt("type")
            }
            ToastUtils.showToastNow("正在加载视频")
            val model = AdManager.getLiveData("app_game_video")
            // With a null LiveData, removing and observing are both skipped, yet the page still
            // gets "1".
            observer?.let { model?.removeObserver(it) }
            val newObserver = GameVideoObserver(container, webView, type)
            model?.observe(fragment, newObserver)
            observer = newObserver
            callback.onResult("1")
        } catch (e: Throwable) {
            e.printStackTrace()
            callback.onResult("0")
        }
    }
}
