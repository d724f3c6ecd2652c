/*
 * Keeps the main-page route in a volatile field, so a change made by route() on one thread is seen
 * on all threads. The three path getters return one value, and the three activity getters return
 * another.
 */
package app.network

import android.app.Activity
import lib.base.common.router.AdPresenter

/**
 * The app's one activity and the router path of its main page: "/app/index", or "/rr_gs/gs_index"
 * in the GS mode (set by route()).
 */
object ActivityProvider {
    @Volatile
    private var mainRoute = "/app/index"

    fun route(path: String) {
        mainRoute = path
    }

    fun mainPath() = mainRoute
    fun mainRoutePath() = mainRoute
    fun getRouterPush() = mainRoute

    fun current(): Activity? = AdPresenter.currentActivity()
    fun currentActivity() = current()
    fun mainActivity() = current()
}
