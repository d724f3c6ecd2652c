package com.weldeza.module.task.component

import com.weldeza.module.task.viewmodel.GameViewModel
import core.base.lib.log.Logger
import core.base.lib.presenter.AdPresenter
import kotlin.reflect.KProperty
import org.json.JSONObject
import utils.download.DownloadEntrance
import wendu.webviewjavascriptbridge.WVJBWebView

class RegisterHandler24<T : Any, R>(private val viewModelLazy: Lazy<GameViewModel>, private val callbackRef: KProperty<*>) :
    WVJBWebView.k<Any, Any> {
    override fun a(data: Any?, responseCallback: WVJBWebView.n<Any>?) {
        val jsonObject = JSONObject(data!!.toString())
        val url = jsonObject.getString("url")
        val callback: () -> Unit
        if (jsonObject.has("id")) {
            val taskid = jsonObject.getInt("id")
            callback = {
                viewModelLazy.value.updateTask(taskid)
                Logger.tag("ZzDownLoadTag").d("赚赚刷新下载任务 jsonObject=$jsonObject,taskid=$taskid")
            }
        } else {
            callback = RegisterHandler24DownloadCallback
        }
        if (url.isNotEmpty()) {
            val maxAct = AdPresenter.activityHolder.currentActivity()
            maxAct?.let {
                Logger.tag("ZzDownLoadTag").d("去执行赚赚下载任务")
                DownloadEntrance().downloadAPK(
                    act = it,
                    jsonTag = "WVJBWebViewHelper",
                    appUrlString = url,
                    appName = "",
                    imageIcon = "",
                    countDown = 0,
                    callback = callback
                )
            }
        }
    }

}
