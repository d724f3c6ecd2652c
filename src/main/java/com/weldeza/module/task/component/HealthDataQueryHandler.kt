/*
 * Bridge handler that returns the stored "health_H5_data" string from kueConfigs and logs it. When
 * nothing is stored, it returns the literal text "null".
 */
package com.weldeza.module.task.component

import com.base.common.Custom
import configs.kueConfigs
import lib.base.common.log.Logger
import wendu.webviewjavascriptbridge.WVJBWebView

object HealthDataQueryHandler : WVJBWebView.WVJBHandler<Any, Any> {
    override fun handler(value: Any, callback: WVJBWebView.WVJBResponseCallback<Any>) {
        val h5Json = Custom.lazyInstance.kueConfigs().getString("health_H5_data", "null")
        Logger.tag("health").debug("h5 healthInfo h5Json=$h5Json")
        callback.onResult(h5Json)
    }
}
