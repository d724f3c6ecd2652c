/*
 * Routes a page request by the url field of its JSON payload. The five tab routes each return to
 * the current activity and then have the main service select that route. Any other url is opened
 * with AdPresenter.openUrl. A missing url or any thrown error answers "0", and successful routing
 * sends no result.
 */
package com.weldeza.module.task.component

import common.base.core.router.AdPresenter
import app.network.ActivityProvider
import org.json.JSONObject
import service.OnBottomNavigationSelected

/**
 * 主Tab跳转
 */
object MainTabRouteHandler : ZmX5WebView.JsHandler<Any, Any> {

        override fun handle(data: Any?, callBack: ZmX5WebView.JsCallback<Any>) {
            try {
                val jsonObject = JSONObject(data.toString())
                if (jsonObject.has("url")) {
                    val url = jsonObject.getString("url");
                    // The main service is looked up before the url is matched. A failed lookup or
                    // cast therefore reaches the catch block even when the url is not a tab route.
                    val mainService = AdPresenter.getService("/main/service") as OnBottomNavigationSelected
                    when (url) {
                        "/module_walk/index" -> {
                            // Every tab case first pops back to ActivityProvider.currentActivity()
                            // and then selects the same route string it matched. For example,
                            // "/module_news/index" pops back, then calls
                            // onSelected("/module_news/index").
                            AdPresenter.popTo(ActivityProvider.currentActivity())
                            mainService.onSelected("/module_walk/index")
                        }

                        "/module_task/index" -> {
                            AdPresenter.popTo(ActivityProvider.currentActivity())
                            mainService.onSelected("/module_task/index")
                        }

                        "/module_task/active" -> {
                            AdPresenter.popTo(ActivityProvider.currentActivity())
                            mainService.onSelected("/module_task/active")
                        }

                        "/module_news/index" -> {
                            AdPresenter.popTo(ActivityProvider.currentActivity())
                            mainService.onSelected("/module_news/index")
                        }

                        "/module_mine/index" -> {
                            AdPresenter.popTo(ActivityProvider.currentActivity())
                            mainService.onSelected("/module_mine/index")
                        }
                        else -> AdPresenter.openUrl(url)
                    }

                } else {
                    callBack.onResult("0");
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                callBack.onResult("0")
            }
        }
}
