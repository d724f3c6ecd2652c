/*
 * Looks up the task service by route and asks it to refresh with false. It ignores the page's data
 * and never answers the callback.
 */
package com.weldeza.module.task.component

import core.base.app.helper.AdPresenter
import service.ITaskService

internal object TaskServiceHandler : ZmX5WebView.JsHandler<Any, Any> {
    override fun handle(data: Any, callback: ZmX5WebView.JsCallback<Any>) {
        val service = AdPresenter.instance.getService("/task/service") as ITaskService
        service.refresh(false)
    }
}
