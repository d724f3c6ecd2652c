/*
 * On each page call, either updates task 43 through the GameViewModel or opens the task page with
 * the guide URL. In the foreground it updates the task. Otherwise it navigates, but on Huawei
 * devices only if the app is also not visible.
 */
package com.weldeza.module.task.component

import app.MyApplication
import com.base.common.BaseApplication
import com.weldeza.module.task.viewmodel.GameViewModel
import lib.base.common.router.AdPresenter
import project.base.common.utils.ForegroundUtils
import app.network.H5Urls
import kotlin.reflect.KProperty
import app.support.HuaweiUtils

/**
 * H5 回调 Handler
 * 条件满足时更新任务 43，否则打开 /module_task/page 页面
 */
class LoginGateHandler(
    private val viewModel: Lazy<GameViewModel>
) : ZmX5WebView.JsHandler<Any, Any> {

    override fun handle(data: Any?, callBack: ZmX5WebView.JsCallback<Any>) {
        if (ForegroundUtils.isForeground(MyApplication.appContext())) {
            // viewModel.value creates the GameViewModel on first use, so the view model is built
            // only when this branch runs.
            viewModel.value.updateTask(43)
        } else {
            if (HuaweiUtils.isHuawei()) {
                if (!ForegroundUtils.isAppVisible(BaseApplication.application())) {
                    AdPresenter.navigate("/module_task/page", mapOf("url" to H5Urls.guideUrl))
                }
            } else {
                AdPresenter.navigate("/module_task/page", mapOf("url" to H5Urls.guideUrl))
            }
        }
    }
}
