/*
 * Handles a page request to play a video ad. It reads the JS callback name, the ad position and an
 * optional close flag from the JSON payload, shows a loading toast, loads the ad for video_pos and
 * hands the result to NormalAdVideoObserver. The page gets "1" once the load is requested and "0"
 * on any exception.
 */
package com.weldeza.module.task.component

import ads.core.AdManager
import ads.core.AdSwitch
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.base.common.util.ToastUtils
import kotlin.jvm.internal.Ref
import lib.base.common.log.Logger
import org.json.JSONObject

class NormalAdVideoHandler internal constructor(
    private val fragment: Fragment,
    private val container: ViewGroup,
    private val webView: ZmX5WebView
) : ZmX5WebView.JsHandler<Any, Any> {

    override fun handle(data: Any, callback: ZmX5WebView.JsCallback<Any>) {
        try {
            Logger.tag("WVJBWebViewHelper").d("showNormalAdVideo")
            if (AdSwitch.isClosed()) {
                return
            }
            val jsonObject = JSONObject(data.toString())
            val callBack = jsonObject.getString("callBack")
            val videoPos = jsonObject.getString("video_pos")
            // The flag is boxed in an IntRef that the observer reads. -1 means the payload had no
            // isCloseCallBack, and the observer then skips the no-ad JS call.
            val closeCallBack = Ref.IntRef()
            closeCallBack.element = -1
            if (jsonObject.has("isCloseCallBack")) {
                closeCallBack.element = jsonObject.getInt("isCloseCallBack")
            }
            Logger.tag("WVJBWebViewHelper").d("showNormalAdVideo jsonObject=$jsonObject")
            ToastUtils.showToastNow("正在加载视频")
            AdManager.load(videoPos)?.observe(fragment, NormalAdVideoObserver(container, webView, callBack, closeCallBack, videoPos))
            callback.onResult("1")
        } catch (th: Throwable) {
            Logger.tag("showNormalAdVideo").e("Throwable=${th.printStackTrace()}")
            callback.onResult("0")
        }
    }
}
