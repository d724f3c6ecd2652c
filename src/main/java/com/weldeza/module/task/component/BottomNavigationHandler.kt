/*
 * Ignores the page's data, asks the main service (looked up by route) to create the task index
 * fragment, and never answers the callback.
 */
package com.weldeza.module.task.component

import lib.base.common.router.AdPresenter
import service.OnBottomNavigationSelected

internal object BottomNavigationHandler : ZmX5WebView.JsHandler<Any, Any> {
    override fun handle(data: Any, callback: ZmX5WebView.JsCallback<Any>) {
        (AdPresenter.instance.getService("/main/service") as OnBottomNavigationSelected)
            .createFragment("/module_task/index")
    }
}
