/*
 * Lets a web page switch the app to one of the main screen's bottom tabs, or open any other route.
 * The url field is matched against five tab routes. For a tab route, the handler first goes back
 * to the main activity and then asks the navigation service to create that tab's fragment under
 * the same route string. Unknown routes go to RouteService.open. A reply is sent only on failure.
 */
package com.weldeza.module.task.component

import core.base.app.router.RouteService
import app.network.ActivityProvider
import org.json.JSONObject
import service.OnBottomNavigationSelected
import wendu.webviewjavascriptbridge.WVJBWebView

object BottomTabRouteHandler : WVJBWebView.WVJBHandler<Any?, Any?> {

    override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any?>) {
        try {
            val jsonObject = JSONObject(data.toString())
            if (jsonObject.has("url")) {
                val url = jsonObject.getString("url")

                // The service is looked up before the url is matched. If the lookup or the cast
                // fails, every url fails, including ones that would only have gone through
                // RouteService.open.
                val service = RouteService.service("/main/service") as OnBottomNavigationSelected

                when (url) {
                    "/module_mine/index" -> {
                        // Each tab branch goes back to the main activity before creating the
                        // fragment. Keep this order when adding a tab.
                        RouteService.backTo(ActivityProvider.mainActivity())
                        service.createFragment("/module_mine/index")
                    }
                    "/module_task/active" -> {
                        RouteService.backTo(ActivityProvider.mainActivity())
                        service.createFragment("/module_task/active")
                    }
                    "/module_news/index" -> {
                        RouteService.backTo(ActivityProvider.mainActivity())
                        service.createFragment("/module_news/index")
                    }

                    "/module_task/index" -> {
                        RouteService.backTo(ActivityProvider.mainActivity())
                        service.createFragment("/module_task/index")
                    }

                    "/module_walk/index" -> {
                        RouteService.backTo(ActivityProvider.mainActivity())
                        service.createFragment("/module_walk/index")
                    }

                    else -> RouteService.open(url)
                }
            } else {
                callback.onResult("0")
            }
        } catch (t: Throwable) {
            t.printStackTrace()
            callback.onResult("0")
        }
    }
}
