/*
 * Launches MainActivity against ApiServer with a shadow step counter and a bound TodayStepService,
 * then checks the walk tab. The checks cover the step count, the exchange of steps for coins,
 * bubbles and floating red packets paid after rewarded videos, the activity grid, pager and
 * banner, and the ranking list. Results are read from views, from ApiServer.requests and from the
 * server users' coins. Every test calls openWalkTab first, because it registers the sensor and
 * binds the service before the activity is built, waits out the splash and agrees to the user
 * agreement. stepCounter then feeds cumulative readings to every sensor listener. reset and close
 * bracket each test so that no dialog queue or activity reaches the next one.
 */
package com.weldeza.module.walk

import ads.core.AdSettings
import android.content.ComponentName
import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorManager
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import apiserver.ApiServer
import app.AppStartTest
import app.AppStartTest.Companion.onMain
import app.AppStartTest.Companion.runUntil
import app.AppStartTest.Companion.texts
import com.rr.walk.MainActivity
import com.weldeza.module.walk.component.WalkFragment
import com.weldeza.module.walk.core.TodayStepService
import com.weldeza.module.walk.dialog.UserAgreementDialog
import component.ExchangeDialog
import component.NewcomerDialog
import lib.base.app.util.DialogPoolHolder
import lib.base.common.router.AdPresenter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowSensorManager

/**
 * The walk tab from the app's start against the API stand-in. The step sensor and the binding of
 * the step service are the system's part, played here through Robolectric's shadows.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
class WalkTabTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() = AppStartTest.startServer()
    }

    private val app get() = RuntimeEnvironment.getApplication()
    /**
     * Looked up on each use from the current application, so it is the manager the app registers
     * its listeners with.
     */
    private val sensors get() = app.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    private lateinit var activity: FragmentActivity

    @Before
    fun reset() {
        ApiServer.reset()
        AdSettings.reset()
        // a new process on a device: the dialog queue of an earlier run is gone
        DialogPoolHolder.removePool("main")
    }

    /** The app closes within its test: what its screens release on the way out is released before the next start. */
    @After
    fun close() {
        // A test that failed before openWalkTab assigned the activity has nothing to close.
        if (!::activity.isInitialized) return
        onMain { activity.finish() }
        // The result of this wait is not asserted, so a slow destroy does not fail the test.
        runUntil(10) { activity.isDestroyed }
    }

    /**
     * Depth first through child fragment managers; returns the first WalkFragment at any nesting,
     * or null if there is none.
     */
    private fun find(fragments: List<Fragment>): WalkFragment? = fragments.firstNotNullOfOrNull {
        it as? WalkFragment ?: find(it.childFragmentManager.fragments)
    }

    private fun walk() = find(activity.supportFragmentManager.fragments)

    private fun all(fragments: List<Fragment>): List<Fragment> = fragments.flatMap { listOf(it) + all(it.childFragmentManager.fragments) }

    /** The dialogs up, read on the main thread. */
    private fun dialogs(): List<DialogFragment> = all(activity.supportFragmentManager.fragments).filterIsInstance<DialogFragment>()

    /** Starts the app with a step counter on the device, and opens the walk tab once the start is done. */
    private fun openWalkTab(): WalkFragment {
        // The counter is added before the activity is built, so the app finds a step counter on
        // the device when it starts.
        val counter = ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER)
        shadowOf(sensors).addSensor(counter)
        val service = onMain { Robolectric.buildService(TodayStepService::class.java).create().get() }
        // Registering this instance's binder makes bindService for TodayStepService connect to the
        // service created just above.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, TodayStepService::class.java), service.onBind(null))
        // the user allows what the main page asks for after the agreement
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.READ_EXTERNAL_STORAGE,
            android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_PHONE_STATE)
        // setup() takes the activity through create, start, resume and visible in one call.
        activity = onMain { Robolectric.buildActivity(MainActivity::class.java).setup().get() }
        // The result is not asserted. If the splash is still up after 30 seconds, the walk-tab
        // checks below fail instead.
        runUntil(30) { AdPresenter.currentLocation().let { it != "/app/splash" && it != "/app/splashAd" } }
        // If the walk fragment does not appear within 3 seconds, the test opens it through its
        // route.
        if (!runUntil(3) { walk() != null }) onMain { AdPresenter.navigate("/module_walk/index") }
        assertTrue(runUntil { walk()?.view != null })
        // a first start asks to agree to the user agreement before anything else is shown
        if (runUntil(15) { dialogs().any { it is UserAgreementDialog && it.view != null } }) {
            onMain { dialogs().first { it is UserAgreementDialog }.requireView().findViewById<View>(R.id.tv_agree).performClick() }
        }
        return onMain { walk()!! }
    }

    private fun stepCounter(value: Float) = onMain {
        // The event carries a new shadow sensor of the same type, and sendSensorEventToListeners
        // delivers it to every registered listener.
        val event = SensorEventBuilder.newBuilder(ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER), floatArrayOf(value)).build()
        shadowOf(sensors).sendSensorEventToListeners(event)
    }

    private fun text(walk: WalkFragment, id: Int) = onMain { walk.requireView().findViewById<TextView>(id).text.toString() }

    @Test
    fun countsTodaysStepsFromTheSensor() {
        val walk = openWalkTab()
        // Before any sensor event, the tab shows "0".
        assertEquals("0", text(walk, R.id.txt_walk_number))
        stepCounter(5000f)
        stepCounter(5250f)
        // The readings are cumulative: 5000 and then 5250 end in 250 shown, which is 5250 − 5000.
        assertTrue(runUntil { text(walk, R.id.txt_walk_number) == "250" })
        // The circular progress view holds the same 250 as the text.
        assertEquals(250, onMain { walk.requireView().findViewById<component.CirclePercentView>(R.id.circle_percent_progress).value })
        // 250 steps leave 25 coins to exchange, one coin per 10 steps. The exchange test shows the
        // same ratio: 300 steps give 30 coins.
        assertTrue(runUntil { text(walk, R.id.txt_walk_number_tip) == "还可兑换 25 金币" })
    }

    @Test
    fun newcomerRedPacketShowsTask11sCoins() {
        openWalkTab()
        // closeNewcomer returns the coin text the newcomer dialog showed.
        assertEquals("500", AppStartTest.closeNewcomer())
        // kept for the web pages' own newcomer dialog
        assertEquals("500", onMain { configs.configPreferences(app).getString("NEWCOMER_COIN", "") })
    }

    @Test
    fun exchangesStepsForCoins() {
        val walk = openWalkTab()
        stepCounter(1000f)
        // 1300 − 1000 gives 300 steps to exchange.
        stepCounter(1300f)
        assertTrue(runUntil { text(walk, R.id.btn_walk_coin) == "步数换金币" })
        onMain { walk.requireView().findViewById<View>(R.id.btn_walk_coin).performClick() }
        assertTrue(runUntil { ApiServer.requests("/step/exchange").isNotEmpty() })
        // The request carries the step count as the string "300".
        assertEquals("300", ApiServer.requests("/step/exchange")[0].params["step"])
        assertTrue(runUntil { text(walk, R.id.txt_walk_number_tip) == "还可兑换 0 金币" })
        // 300 steps at 10 steps per coin give 30 coins on the server.
        assertEquals(30, ApiServer.users.values.sumOf { it.coin })
    }

    @Test
    fun claimsBubblesAndRedPackets() {
        // Both video slots are added to filledSlots before launch, so ad views for them show up in
        // AdSettings.views when the bubble and the red packet are tapped.
        AdSettings.filledSlots += listOf("app_qipao_video2", "app_ddhongbao_video")
        val walk = openWalkTab()
        val coin0 = onMain { walk.requireView().findViewById<TextView>(R.id.coin0) }
        assertTrue(runUntil { coin0.visibility == View.VISIBLE && coin0.text == "18" })
        onMain { coin0.performClick() }
        // The list must equal exactly one pair: bubble 0, add_double "0", and no other claim yet.
        assertTrue(runUntil { ApiServer.requests("/getRandomCoin/addCoin").map { it.params["position"] to it.params["add_double"] } == listOf("0" to "0") })
        // the middle bubble pays after its rewarded video
        val coin2 = onMain { walk.requireView().findViewById<TextView>(R.id.coin2) }
        assertTrue(runUntil { coin2.visibility == View.VISIBLE && coin2.text == "?" })
        onMain { coin2.performClick() }
        assertTrue(runUntil { AdSettings.views.any { it.slot == "app_qipao_video2" } })
        // reportRewarded and then destroy stand for a finished and closed video, which is what
        // releases the middle bubble's claim.
        onMain { AdSettings.views.first { it.slot == "app_qipao_video2" }.apply { reportRewarded(); destroy() } }
        assertTrue(runUntil { ApiServer.requests("/getRandomCoin/addCoin").any { it.params["position"] == "2" } })
        // a floating red packet, also after a video
        val packet = onMain { walk.requireView().findViewById<TextView>(R.id.float_coin1) }
        assertTrue(runUntil { packet.visibility == View.VISIBLE && packet.text == "30" })
        onMain { packet.performClick() }
        assertTrue(runUntil { AdSettings.views.any { it.slot == "app_ddhongbao_video" } })
        // Only reportRewarded is called here; the claim is still expected.
        onMain { AdSettings.views.first { it.slot == "app_ddhongbao_video" }.reportRewarded() }
        assertTrue(runUntil { ApiServer.requests("/floatRedPackage/addCoin").any { it.params["position"] == "1" } })
        // 18 from bubble 0, 50 from the middle bubble (shown as "?", so its amount only appears in
        // this sum) and 30 from the red packet.
        assertEquals(18 + 50 + 30, ApiServer.users.values.sumOf { it.coin })
    }

    @Test
    fun theDoubleDialogDoublesOnlyAfterItsVideo() {
        ApiServer.newcomerClaimed = true  // no newcomer dialog ahead of it in the queue
        AdSettings.filledSlots += "app_qipao_video2"
        val walk = openWalkTab()
        // Lists the (position, add_double) pairs of every bubble claim in request order.
        val claims = { ApiServer.requests("/getRandomCoin/addCoin").map { it.params["position"] to it.params["add_double"] } }
        // Waits for the bubble to show and taps it, then waits for an ExchangeDialog whose view
        // holds a Button with that text, and taps that button.
        fun tap(bubble: Int, button: String) {
            val coin = onMain { walk.requireView().findViewById<TextView>(bubble) }
            assertTrue(runUntil { coin.visibility == View.VISIBLE })
            onMain { coin.performClick() }
            assertTrue(runUntil { dialogs().any { it is ExchangeDialog && it.view?.let { v -> find(v, button) } != null } })
            onMain { find(dialogs().first { it is ExchangeDialog }.requireView(), button)!!.performClick() }
        }
        // a plain close claims nothing more
        tap(R.id.coin0, "直接领取")
        // The first dialog must be gone before the next bubble is tapped.
        assertTrue(runUntil { dialogs().none { it is ExchangeDialog } })
        tap(R.id.coin1, "翻倍领取")
        assertTrue(runUntil { AdSettings.views.any { it.slot == "app_qipao_video2" } })
        // While the video is open, bubble 1 has only its plain claim (add_double "0"); the doubled
        // claim must not exist yet.
        assertEquals(listOf("0" to "0", "1" to "0"), claims())
        onMain { AdSettings.views.first { it.slot == "app_qipao_video2" }.apply { reportRewarded(); destroy() } }
        assertTrue(runUntil { claims() == listOf("0" to "0", "1" to "0", "1" to "1") })
        // Bubble 0 pays 18, and bubble 1 pays 25 twice, once for the plain claim and once for the
        // doubled claim: 18 + 50 = 68.
        assertEquals(18 + 25 * 2, ApiServer.users.values.sumOf { it.coin })
    }

    @Test
    fun activityTapDownloadsItsApp() {
        val root = System.getProperty("api.root")
        // Three grid entries: an APK link, an empty link, and a link whose package is installed
        // below.
        ApiServer.activities["normal_activity"] = mutableListOf(
            mapOf("img" to "${root}img/hot.png", "link" to "${root}img/game.apk?type=1&package=com.example.game", "campaign_id" to "7"),
            mapOf("img" to "${root}img/soon.png", "link" to "", "campaign_id" to "10"),
            mapOf("img" to "${root}img/own.png", "link" to "${root}img/own.apk?type=1&package=com.example.own", "campaign_id" to "11"))
        ApiServer.activities["wheel_activity"] = mutableListOf(
            mapOf("img" to "${root}img/w1.png", "link" to "${root}img/wheel.apk?type=1&package=com.example.wheel", "campaign_id" to "8"))
        ApiServer.activities["banner_activity"] = mutableListOf(
            mapOf("img" to "${root}img/b1.png", "link" to "${root}img/banner.apk?type=1&package=com.example.banner", "campaign_id" to "12"))
        // com.example.own is installed, with a launcher activity
        val own = ComponentName("com.example.own", "com.example.own.Main")
        shadowOf(app.packageManager).addActivityIfNotPresent(own)
        // The MAIN/LAUNCHER filter gives com.example.own a launch intent, so the app can open it
        // instead of downloading own.apk.
        shadowOf(app.packageManager).addIntentFilterForActivity(own, android.content.IntentFilter(android.content.Intent.ACTION_MAIN).apply { addCategory(android.content.Intent.CATEGORY_LAUNCHER) })
        val walk = openWalkTab()
        val grid = onMain { walk.requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.rv_activity) }
        // One grid child for each normal_activity entry.
        assertTrue(runUntil { grid.visibility == View.VISIBLE && grid.childCount == 3 })
        // a tap on the wheel's page (one page: it doesn't turn) downloads its app
        val pager = onMain { walk.requireView().findViewById<androidx.viewpager.widget.ViewPager>(R.id.activity_viewpager) }
        assertTrue(runUntil { pager.childCount > 0 })
        onMain { pager.getChildAt(0).performClick() }
        assertTrue(runUntil { ApiServer.requests("/img/wheel.apk").isNotEmpty() })
        // the grid: an APK link downloads it, an empty link is "coming soon", an installed app opens
        onMain { grid.getChildAt(0).performClick() }
        assertTrue(runUntil { ApiServer.requests("/img/game.apk").isNotEmpty() })
        onMain { grid.getChildAt(1).performClick() }
        // An empty link only shows a "coming soon" toast; nothing is downloaded.
        assertEquals("精心准备中，敬请期待~", org.robolectric.shadows.ShadowToast.getTextOfLatestToast())
        onMain { grid.getChildAt(2).performClick() }
        assertEquals(own, onMain { shadowOf(app).nextStartedActivity?.component })
        // The installed app was opened and its APK never fetched.
        assertTrue(ApiServer.requests("/img/own.apk").isEmpty())
        // the banner downloads its app
        val banner = onMain { walk.requireView().findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.activity_banner) }
        assertTrue(runUntil { banner.childCount == 1 })
        onMain { banner.getChildAt(0).performClick() }
        assertTrue(runUntil { ApiServer.requests("/img/banner.apk").isNotEmpty() })
    }

    @Test
    fun rankingShowsTheTopTenAndTheUser() {
        val walk = openWalkTab()
        stepCounter(100f)
        // 2100 − 100 gives 2000 steps before the ranking is read.
        stepCounter(2100f)
        val list = { onMain { all(activity.supportFragmentManager.fragments).filterIsInstance<com.weldeza.module.walk.component.CountryRankFragment>().first().requireView() } }
        // The list must hold the user's own row ("本人"), a ranked name from the server and the "see
        // more" label.
        assertTrue(runUntil { texts(list()).containsAll(listOf("本人", "晨跑的猫", "查看更多")) })
        // The button text may be either the exchange label or today's rank, depending on what the
        // tab shows by then.
        assertTrue(runUntil { text(walk, R.id.btn_walk_coin).startsWith("步数换金币") || text(walk, R.id.btn_walk_coin).startsWith("今日排名") })
        // Taps a Button labelled "查看更多" if there is one, otherwise the view with id tvSeeMore.
        onMain { find(list(), "查看更多")?.performClick() ?: list().findViewById<View>(R.id.tvSeeMore).performClick() }
        // See more leads to the task page's route.
        assertTrue(runUntil { AdPresenter.currentLocation() == "/module_task/page" })
    }

    /**
     * Depth-first search for a Button whose text equals the given text. Other leaf views give
     * null, and ViewGroups return the first match among their children in order.
     */
    private fun find(view: View, text: String): View? = when {
        view is Button && view.text == text -> view
        view is android.view.ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it), text) }
        else -> null
    }
}
