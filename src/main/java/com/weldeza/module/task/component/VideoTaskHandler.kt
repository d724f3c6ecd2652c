/*
 * Starts the video ad flow for a task: handle reads taskId from the page's JSON and attaches a
 * VideoAdObserver for that task to the ad LiveData, tied to the fragment's lifecycle.
 */
package com.weldeza.module.task.component

import ads.core.AdManager
import ads.core.AdSwitch
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import com.base.common.util.ToastUtils
import org.json.JSONObject

class VideoTaskHandler(
    val fragment: Fragment,
    val group: ViewGroup,
    val view: ZmX5WebView
) : ZmX5WebView.JsHandler<Any, Any> {
    /**
     * Holds the last attached observer so the next call can detach it, which leaves at most one
     * active per handler.
     */
    private var videoObserver: VideoAdObserver? = null

    override fun handle(data: Any, callback: ZmX5WebView.JsCallback<Any>) {
        try {
            if (AdSwitch.isBlocked()) return
            val json = JSONObject(data.toString())
            val taskId = json.getInt("taskId")
            ToastUtils.toast("正在加载视频")
            AdManager.getLiveData("app_task_video2")?.let { liveData ->
                videoObserver?.let { liveData.removeObserver(it) }
                val next = VideoAdObserver(this, taskId)
                videoObserver = next
                liveData.observe(fragment, next)
            }
            // "1" is sent even when no LiveData exists for the key; a missing or non-integer
            // taskId throws and sends "0".
            callback.onResult("1")
        } catch (th: Throwable) {
            th.printStackTrace()
            callback.onResult("0")
        }
    }
}
