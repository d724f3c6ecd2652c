/*
 * Starts the full app through AppStartTest.launch with location, storage and phone-state
 * permissions granted, and accepts the user agreement if it shows. It then checks the news tab and
 * the walk tab's weather card against ApiServer's recorded requests and the texts the views
 * display. Fragments are found by walking every fragment manager recursively, because tab pages
 * and dialogs sit as children of other fragments. The location the app sees is
 * AMapLocationClient.position, which reset clears and the weather test sets before the start.
 */
package com.weldeza.module.walk

import ads.core.AdSettings
import android.Manifest
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import apiserver.ApiServer
import app.AppStartTest
import app.AppStartTest.Companion.launch
import app.AppStartTest.Companion.onMain
import app.AppStartTest.Companion.runUntil
import app.AppStartTest.Companion.texts
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.weldeza.module.walk.component.NewsChildFragment
import com.weldeza.module.walk.component.WalkFragment
import com.weldeza.module.walk.dialog.UserAgreementDialog
import com.weldeza.module.walk.dialog.WeatherDialog
import lib.base.app.util.DialogPoolHolder
import lib.base.common.router.AdPresenter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode

/** The news tab and the walk tab's weather card, from the app's start against the API stand-in. */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
class NewsWeatherTest {
    /**
     * The server starts once for the class.
     */
    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() = AppStartTest.startServer()
    }

    /**
     * Set only by startMain.
     */
    private lateinit var activity: FragmentActivity

    @Before
    fun reset() {
        ApiServer.reset()
        AdSettings.reset()
        DialogPoolHolder.removePool("main")
        AMapLocationClient.position = null
    }

    @After
    fun close() {
        // A test that fails before launch has no activity, so teardown returns instead of
        // throwing.
        if (!::activity.isInitialized) return
        onMain { activity.finish() }
        // Waits for destruction so that the next test's launch does not overlap this activity.
        runUntil(10) { activity.isDestroyed }
    }

    /**
     * Depth first, listing each fragment before its children.
     */
    private fun all(fragments: List<Fragment>): List<Fragment> = fragments.flatMap { listOf(it) + all(it.childFragmentManager.fragments) }
    private fun fragments() = all(activity.supportFragmentManager.fragments)

    /** Starts the app, agrees to the user agreement and waits for the main page. */
    private fun startMain() {
        // Granted before launch so that the start does not stop to ask for them.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
        activity = launch().get()
        assertTrue(runUntil(30) { AdPresenter.currentLocation() == "/app/index" })
        // The agreement is optional. If it doesn't show within the wait, runUntil yields false and
        // nothing is clicked.
        if (runUntil(15) { fragments().any { it is UserAgreementDialog && it.view != null } }) {
            onMain { fragments().first { it is UserAgreementDialog }.requireView().findViewById<View>(R.id.tv_agree).performClick() }
        }
    }

    @Test
    fun newsTabListsTheFeedAndATapOpensTheArticle() {
        // Three tabs, with the news tab second.
        ApiServer.navTabs = listOf(mapOf("name" to "走路", "path" to "/module_walk/index"),
            mapOf("name" to "资讯", "path" to "/module_news/index"), mapOf("name" to "我的", "path" to "/module_mine/index"))
        startMain()
        // navigation_1 is the second tab, the news tab here.
        onMain { activity.findViewById<View>(R.id.navigation_1).performClick() }
        // Looked up again on every poll, since the child fragment and its list appear only after
        // the tab opens.
        val list = { onMain { fragments().filterIsInstance<NewsChildFragment>().firstOrNull()?.view?.findViewById<RecyclerView>(R.id.recyclerView) } }
        assertTrue(runUntil { list()?.let { texts(it).containsAll(listOf("健康资讯 第1条", "计步资讯")) } == true })
        // The first feed request asks for page "0".
        assertEquals("0", ApiServer.requests("/news/getNewsList")[0].params["page"])
        // The first child is the first article; tapping it routes to the x5page with the article's
        // title as an argument.
        onMain { list()!!.getChildAt(0).performClick() }
        assertTrue(runUntil { AdPresenter.currentLocation() == "/module_task/x5page" })
        assertEquals("健康资讯 第1条", onMain { AdPresenter.currentFragment()!!.requireArguments().getString("title") })
    }

    @Test
    fun weatherCardShowsTodayAndOpensTheForecast() {
        // Longitude, latitude, city and district, set before the start so the weather request uses
        // them.
        AMapLocationClient.position = AMapLocation(113.93, 22.52, "深圳市", "南山区")
        startMain()
        val walk = { onMain { fragments().filterIsInstance<WalkFragment>().firstOrNull()?.view } }
        val card = { onMain { walk()?.findViewById<View>(R.id.llWeather) } }
        assertTrue(runUntil { card()?.visibility == View.VISIBLE })
        // The county sent is the district name without its last character: "南山区" becomes "南山".
        assertEquals("南山", ApiServer.requests("/weather/future_weather")[0].params["county"])
        assertEquals("南山", onMain { walk()!!.findViewById<TextView>(R.id.tvLocation).text.toString() })
        // The card shows the two temperatures as higher°/lower°.
        assertEquals("28°/18°", onMain { walk()!!.findViewById<TextView>(R.id.tvTemperature).text.toString() })
        // a new user's newcomer dialog comes first in the "main" queue
        AppStartTest.closeNewcomer()
        onMain { card()!!.performClick() }
        val dialog = { onMain { fragments().filterIsInstance<WeatherDialog>().firstOrNull()?.view } }
        assertTrue(runUntil { dialog() != null })
        val rows = onMain { dialog()!!.findViewById<RecyclerView>(R.id.rvWeatherDialog) }
        // The forecast list fills to six rows.
        assertTrue(runUntil { rows.childCount == 6 })
        assertEquals("23°", onMain { dialog()!!.findViewById<TextView>(R.id.tvCurrentTemp).text.toString() })
        // The first row is formatted the same way as the card but with its own values.
        assertEquals("27°/17°", onMain { rows.getChildAt(0).findViewById<TextView>(R.id.tvTemperature).text.toString() })
    }
}
