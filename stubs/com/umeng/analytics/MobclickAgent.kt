// Stand-in for Umeng analytics (com.umeng.umsdk:common 9.5.4 is served, but its Java 7 bytecode lacks stack map frames and fails JVM verification): keeps what is reported in memory.
package com.umeng.analytics

import android.content.Context

object MobclickAgent {
    enum class PageMode { AUTO, MANUAL, LEGACY_AUTO, LEGACY_MANUAL }

    var pageMode = PageMode.AUTO
        private set
    /** Everything reported, in order, e.g. "resume", "page_start:WalkFragment", "event:isLocation". */
    val reported: MutableList<String> = java.util.Collections.synchronizedList(mutableListOf())

    @JvmStatic
    fun setPageCollectionMode(mode: PageMode) {
        pageMode = mode
    }

    @JvmStatic
    fun onResume(context: Context?) {
        reported.add("resume")
    }

    @JvmStatic
    fun onPause(context: Context?) {
        reported.add("pause")
    }

    @JvmStatic
    fun onPageStart(page: String) {
        reported.add("page_start:$page")
    }

    @JvmStatic
    fun onPageEnd(page: String) {
        reported.add("page_end:$page")
    }

    @JvmStatic
    fun onEvent(context: Context?, eventId: String, map: Map<String, String>) {
        // The map's text follows the id with no separator, e.g. id isLocation with map {a=1} is
        // kept as event:isLocation{a=1}.
        reported.add("event:$eventId$map")
    }

    @JvmStatic
    fun onProfileSignIn(userId: String) {
        reported.add("sign_in:$userId")
    }
}
