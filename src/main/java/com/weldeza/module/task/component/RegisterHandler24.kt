/*
 * Handles a page request to download an APK. The JSON payload gives the url and, optionally, a
 * task id. The handler picks a completion callback from the id and passes it with the url to
 * DownloadEntrance, using the current activity.
 */
package com.weldeza.module.task.component

import com.weldeza.module.task.viewmodel.GameViewModel
import lib.base.common.log.Logger
import lib.base.common.router.AdPresenter
import kotlin.reflect.KProperty
import org.json.JSONObject
import utils.download.DownloadEntrance
import wendu.webviewjavascriptbridge.WVJBWebView

class RegisterHandler24<T : Any, R>(private val viewModelLazy: Lazy<GameViewModel>) :
    WVJBWebView.WVJBHandler<Any, Any> {
    override fun handler(data: Any?, responseCallback: WVJBWebView.WVJBResponseCallback<Any>?) {
        val jsonObject = JSONObject(data!!.toString())
        val url = jsonObject.getString("url")
        val callback: () -> Unit
        // With an id, the callback refreshes that task through the lazy view model, which is not
        // read until the download calls back; without one, DownloadCallback is used.
        if (jsonObject.has("id")) {
            val taskid = jsonObject.getInt("id")
            callback = {
                viewModelLazy.value.updateTask(taskid)
                Logger.tag("ZzDownLoadTag").d("赚赚刷新下载任务 jsonObject=$jsonObject,taskid=$taskid")
            }
        } else {
            callback = DownloadCallback
        }
        // An empty url or no current activity skips the download, and responseCallback is never
        // answered on any path.
        if (url.isNotEmpty()) {
            val maxAct = AdPresenter.currentActivity()
            maxAct?.let {
                Logger.tag("ZzDownLoadTag").d("去执行赚赚下载任务")
                DownloadEntrance().downloadAPK(
                    context = it,
                    downtype = "WVJBWebViewHelper",
                    url = url,
                    downloadFrom = "",
                    sspName = "",
                    strategyId = 0,
                    downloadcallback = callback
                )
            }
        }
    }

}
