/*
 * dispatchRoute checks a url in order: a web address first, then a tab path as defined by
 * MainRoutes.isTab, and everything else goes to AdPresenter as given.
 */
package routes

import app.network.ActivityProvider
import lib.base.common.router.AdPresenter
import service.OnBottomNavigationSelected

/** The main page's routes: its own path and which paths are its bottom tabs. */
object MainRoutes {
    const val WEB_PAGE = "/module_task/page"

    fun root() = ActivityProvider.mainPath()

    /**
     * Any path ending in /index is a tab, plus the three fixed task paths.
     */
    fun isTab(path: String) = path.endsWith("/index") || path == "/module_task/active" ||
        path == "/module_task/game" || path == "/module_task/h5tab"
}

/**
 * Opens what a push, shortcut or notification url names: a bottom tab through the main service,
 * a web address in the web page, any other path through the router.
 */
fun dispatchRoute(service: OnBottomNavigationSelected, url: String) {
    // The query is dropped only for the tab check. The router still gets the full url, query
    // included.
    val path = url.substringBefore("?")
    when {
        // This test comes first, so any url starting with "http" never reaches the tab test. It
        // opens in WEB_PAGE with the url as its parameter.
        url.startsWith("http") -> AdPresenter.navigate(MainRoutes.WEB_PAGE, mapOf("url" to url))
        MainRoutes.isTab(path) -> service.selectTab(path)
        else -> AdPresenter.navigate(url)
    }
}
