/*
 * Both entry points synchronize on the object, so the start-time map and currentPage change
 * together. pageStart records the start time and the current page, and pageEnd removes the record
 * and logs the stay. The open, replace and game methods only forward to these two.
 */
package navigation

import android.os.SystemClock
import com.umeng.analytics.MobclickAgent
import lib.base.common.log.Logger

/**
 * Page-view tracking: a page is open from pageStart/openPage until pageEnd/replacePage, and its
 * stay is logged when it ends. Start and end go to Umeng's page statistics (manual page mode).
 */
object PageRouter {
    private val openedAt = HashMap<String, Long>()

    @Volatile
    var currentPage: String? = null
        private set

    @Synchronized
    fun pageStart(page: String?) {
        page ?: return
        // Starting a page that is already open overwrites its start time, so the stay is measured
        // from the latest start.
        openedAt[page] = SystemClock.elapsedRealtime()
        currentPage = page
        MobclickAgent.onPageStart(page)
        Logger.tag("PageRouter").d("start $page")
    }

    @Synchronized
    fun pageEnd(page: String?) {
        page ?: return
        // A page with no recorded start is ignored. An end without a start, or a second end, sends
        // nothing to MobclickAgent.
        val start = openedAt.remove(page) ?: return
        // currentPage is cleared only when the ending page is the current one. Ending some other
        // open page leaves it in place.
        if (currentPage == page) currentPage = null
        MobclickAgent.onPageEnd(page)
        Logger.tag("PageRouter").d("end $page after ${SystemClock.elapsedRealtime() - start} ms")
    }

    fun openPage(page: String?) = pageStart(page)
    fun replacePage(page: String?) = pageEnd(page)
    fun onGamePause(page: String?) = pageEnd(page)
    fun onGameResume(page: String?) = pageStart(page)
}
