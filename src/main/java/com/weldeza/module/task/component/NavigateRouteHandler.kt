/*
 * Bridge handler that routes a web page's request by the "url" field of its JSON payload. Known
 * tab paths bring the main activity forward and ask the "/main/service" navigation service to
 * create the matching fragment. The health guide path goes straight to HealthRouter's route, and
 * any other string is opened as a URL. The callback only answers "0", for a missing field or any
 * throwable; successful routes send no reply.
 */
package com.weldeza.module.task.component

import lib.base.common.router.AdPresenter
import app.analytics.HealthRouter
import org.json.JSONObject
import app.network.ActivityProvider
import service.OnBottomNavigationSelected
import wendu.webviewjavascriptbridge.WVJBWebView

object NavigateRouteHandler : WVJBWebView.WVJBHandler<Any, Any> {
    override fun handler(value: Any, callback: WVJBWebView.WVJBResponseCallback<Any>) {
        try {
            val jsonObject = JSONObject(value.toString())
            if (jsonObject.has("url")) {
                val action = jsonObject.getString("url")
                // Fetched before the match, even for the health and URL cases that don't use it. A
                // failing lookup or cast throws, and the catch answers "0".
                val selected = AdPresenter.router.getService("/main/service") as OnBottomNavigationSelected
                // Matching is on the exact string. "/module_task/game" jumps to the main activity
                // and creates that fragment, while "/module_task/game/", with a trailing slash,
                // falls through to openUrl.
                when (action) {
                    "/module_task/game" -> {
                        AdPresenter.router.jumpTo(ActivityProvider.mainActivity())
                        selected.createFragment(
                            "/module_task/game"
                        )
                    }

                    "/module_mine/index" -> {
                        AdPresenter.router.jumpTo(ActivityProvider.mainActivity())
                        selected.createFragment(
                            "/module_mine/index"
                        )
                    }

                    "/module_task/active" -> {
                        AdPresenter.router.jumpTo(ActivityProvider.mainActivity())
                        selected.createFragment(
                            "/module_task/active"
                        )
                    }

                    "/module_news/index" -> {
                        AdPresenter.router.jumpTo(ActivityProvider.mainActivity())
                        selected.createFragment(
                            "/module_news/index"
                        )
                    }

                    "/module_health/guide" -> {
                        // The health guide is not a main tab, so it skips jumpTo and the
                        // navigation service.
                        AdPresenter.router.navigate(HealthRouter.route)
                    }

                    "/module_task/h5tab" -> {
                        AdPresenter.router.jumpTo(ActivityProvider.mainActivity())
                        selected.createFragment(
                            "/module_task/h5tab"
                        )
                    }

                    "/module_task/index" -> {
                        AdPresenter.router.jumpTo(ActivityProvider.mainActivity())
                        selected.createFragment(
                            "/module_task/index"
                        )
                    }

                    "/module_walk/index" -> {
                        AdPresenter.router.jumpTo(ActivityProvider.mainActivity())
                        selected.createFragment(
                            "/module_walk/index"
                        )
                    }

                    else -> {
                        // Any other value, including an empty string, is handed to openUrl
                        // unchanged.
                        AdPresenter.router.openUrl(action)
                    }
                }
            } else {
                callback.onResult("0")
            }
        } catch (e: Throwable) {
            // Catching Throwable means JSON errors and failed casts both end with "0".
            e.printStackTrace()
            callback.onResult("0")
        }
    }
}
