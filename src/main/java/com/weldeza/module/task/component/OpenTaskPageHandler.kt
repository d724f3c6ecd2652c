/*
 * Bridge handler that acts on app visibility. While the app is visible, it asks the GameViewModel
 * to update task 43; otherwise it opens the guide URL in "/module_task/page".
 */
package com.weldeza.module.task.component

import app.MyApplication
import com.base.common.BaseApplication
import com.weldeza.module.task.viewmodel.GameViewModel
import lib.base.common.router.AdPresenter
import project.base.common.utils.ForegroundUtils
import kotlin.reflect.KProperty
import app.network.H5Urls
import app.support.HuaweiUtils
import wendu.webviewjavascriptbridge.WVJBWebView

/**
 * Held as Lazy, so the view model is only created on the first visible call.
 */
class OpenTaskPageHandler(
    private val viewModel: Lazy<GameViewModel>,
) : WVJBWebView.WVJBHandler<Any, Any> {
    override fun handler(value: Any, callback: WVJBWebView.WVJBResponseCallback<Any>) {
        if (ForegroundUtils.isAppVisible(MyApplication.context())) {
            viewModel.value.updateTask(43)
        } else {
            // On Huawei devices the page opens only when isProcessRunning reports false; on other
            // devices it always opens while the app is not visible.
            if (HuaweiUtils.isHuawei()) {
                if (!ForegroundUtils.isProcessRunning(BaseApplication.context())) {
                    AdPresenter.router.navigate("/module_task/page", mapOf("url" to H5Urls.guideUrl))
                }
            } else {
                AdPresenter.router.navigate("/module_task/page", mapOf("url" to H5Urls.guideUrl))
            }
        }
    }
}
