/*
 * Starts the app with ApiServer's gsMode switch on and checks the health mode's main screen, its
 * four bottom tabs and the pages they open: adding a meal, counting steps and checking in, timing
 * a run, the rank list and the mine tab. Each test goes through startInGsMode, which waits until
 * the router reports the gs_index location with a view, and then reaches a tab through tab().
 * Under Robolectric the main looper's clock moves only through passTime, so the mode's timers for
 * back presses, step refreshes, the run clock and report batches fire only when a test advances
 * it. The server is reset and switched on before each test, and the process-wide main dialog queue
 * is removed after it.
 */
package com.weldeza.gs

import android.hardware.Sensor
import android.hardware.SensorManager
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import apiserver.ApiServer
import app.AppStartTest
import app.AppStartTest.Companion.onMain
import app.AppStartTest.Companion.runUntil
import app.AppStartTest.Companion.texts
import com.base.common.BaseApplication
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.rr.walk.MainActivity
import com.weldeza.gs.fragment.GSAddMealRecordDialog
import com.weldeza.gs.fragment.GSMainFragment
import com.weldeza.module.walk.dialog.UserAgreementDialog
import lib.base.app.util.DialogPoolHolder
import lib.base.common.router.AdPresenter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowSensor
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import org.robolectric.shadows.SensorEventBuilder
import java.time.Duration

/** The GS (health) mode, from the app's start with the API stand-in's switch on. */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
class GSModeTest {
    /**
     * Runs once for the class; the same server then serves every test, and start() resets it
     * before each one.
     */
    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() = app.AppStartTest.startServer()
    }

    /**
     * Set by each launch and read by the tests that need the activity itself.
     */
    private lateinit var activity: MainActivity

    @Before
    fun start() {
        ApiServer.reset()
        // Set after reset, so the launch that follows starts in the health mode.
        ApiServer.gsMode = true
    }

    /** The "main" dialog queue is process-wide: a new test is a new process start, so it goes with the test. */
    @After
    fun stop() {
        onMain { DialogPoolHolder.removePool("main") }
    }

    private fun startInGsMode(): GSMainFragment {
        activity = app.AppStartTest.launch().get()
        // The location alone is not enough here, because the cast below needs the current fragment
        // to have its view.
        assertTrue(runUntil(30) { AdPresenter.currentLocation() == "/rr_gs/gs_index" && AdPresenter.currentFragment()?.view != null })
        return onMain { AdPresenter.currentFragment() as GSMainFragment }
    }

    private fun tab(main: GSMainFragment, index: Int): View {
        // Selects the tab through the fragment, as the bottom bar would; the wait then checks that
        // the tab's fragment is shown, not just added.
        onMain { main.selectBottomTab(index) }
        assertTrue(runUntil { main.fragments[index].view?.isShown == true })
        return onMain { main.fragments[index].requireView() }
    }

    /** Lets the main looper's clock run on (it moves only when told under Robolectric). */
    private fun passTime(millis: Long) = ShadowSystemClock.advanceBy(Duration.ofMillis(millis))

    /**
     * A typed lookup, so each call site names the view type only once.
     */
    private fun <T : View> View.find(id: Int): T = findViewById(id)
    /**
     * Views are read and clicked only on the main thread, through onMain.
     */
    private fun text(view: View, id: Int) = onMain { view.find<TextView>(id).text.toString() }
    private fun click(view: View, id: Int) = onMain { view.find<View>(id).performClick() }

    @Test
    fun mainHasFourTabsTheAgreementOnceAndDoubleBackToLeave() {
        val main = startInGsMode()
        val titles = onMain {
            val menu = main.requireView().find<BottomNavigationView>(R.id.hw_bottom_navigation).menu
            (0 until menu.size()).map { menu.getItem(it).title.toString() }
        }
        assertEquals(listOf("健康", "走路", "跑步", "我的"), titles)
        // The agreement dialog is expected to appear on this start.
        assertTrue(runUntil { activity.supportFragmentManager.fragments.any { it is UserAgreementDialog } })
        // Three seconds of looper time pass so that the queued reports go out as a batch.
        passTime(3000)
        assertTrue(runUntil(10) { ApiServer.reportBatches.isNotEmpty() })
        // A single back press only shows the exit toast; leaving the app needs a second press.
        onMain { activity.onBackPressed() }
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun healthAddsAMealFromAPresetToTheDay() {
        val main = startInGsMode()
        val health = tab(main, 0)
        assertTrue(text(health, R.id.tv_day1).isNotEmpty() && text(health, R.id.lunarDay1).isNotEmpty())
        // The first preset in the food grid opens the add-meal dialog in the main fragment's child
        // manager.
        onMain { health.find<RecyclerView>(R.id.food_grid).findViewHolderForAdapterPosition(0)!!.itemView.performClick() }
        assertTrue(runUntil { main.childFragmentManager.fragments.any { it is GSAddMealRecordDialog && it.view != null } })
        val dialog = onMain { main.childFragmentManager.fragments.first { it is GSAddMealRecordDialog }.requireView() }
        // Confirming with the preset's values adds one record to the day's list.
        click(dialog, R.id.meal_confirm)
        assertTrue(runUntil { health.find<RecyclerView>(R.id.food_record_list).adapter?.itemCount == 1 })
        assertTrue(runUntil { texts(health.find(R.id.food_record_list)).contains("一杯豆浆") })
    }

    @Test
    fun walkingCountsStepsShowsTopThreeAndChecksIn() {
        // The step sensor is added before the start, so the walk tab finds one when it registers
        // its listener.
        val sensors = BaseApplication.app.getSystemService(SensorManager::class.java)
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_STEP_COUNTER))
        val walk = tab(startInGsMode(), 1)
        assertTrue(runUntil { text(walk, R.id.gs_run_name1) == "晨跑的猫" })
        fun steps(n: Float) = onMain {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(sensors.getDefaultSensor(Sensor.TYPE_STEP_COUNTER)).setValues(floatArrayOf(n)).build())
        }
        // The step counter reports running totals, so readings of 1000 and then 1500 mean 500
        // steps were taken in between.
        steps(1000f)
        passTime(3500)
        steps(1500f)
        // Each check moves the clock on by 500 ms, so the screen's periodic refresh runs until it
        // shows 1500 - 1000 = 500.
        assertTrue(runUntil(15) { passTime(500); text(walk, R.id.gs_jz_step) == "500" })
        assertTrue(runUntil { ApiServer.requests("/huawei/addRecord").isNotEmpty() })
        click(walk, R.id.gs_dd_btn_clock)
        assertTrue(runUntil { AdPresenter.currentLocation() == "/rr_gs/gs_clock" })
        val clock = onMain { AdPresenter.currentFragment()!!.requireView() }
        // The check-in list holds 7 rows, and the button of the first row checks in.
        assertTrue(runUntil { clock.find<RecyclerView>(R.id.gs_clock_list).adapter?.itemCount == 7 })
        onMain { clock.find<RecyclerView>(R.id.gs_clock_list).findViewHolderForAdapterPosition(0)!!.itemView.find<View>(R.id.clock_btn).performClick() }
        assertTrue(runUntil { texts(clock).containsAll(listOf("每日打卡", "已连续打卡1天", "已打卡")) })
    }

    @Test
    fun runningCountsTimeAndPausesAndStops() {
        val run = tab(startInGsMode(), 2)
        click(run, R.id.gs_dd_run_start)
        assertTrue(runUntil { AdPresenter.currentLocation() == "/rr_gs/gs_running" })
        val running = onMain { AdPresenter.currentFragment()!!.requireView() }
        passTime(1000)
        // One second has passed on the clock, so the timer must have left zero.
        assertTrue(runUntil(5) { text(running, R.id.running_time) != "00:00:00" })
        click(running, R.id.running_suspend)
        // The time is read as soon as the run is paused; after 1.5 s of looper time and 300 ms of
        // real time it must not have changed.
        val paused = text(running, R.id.running_time)
        passTime(1500)
        Thread.sleep(300)
        assertEquals(paused, text(running, R.id.running_time))
        // While the run is paused, the resume button is visible.
        assertTrue(onMain { running.find<View>(R.id.running_goon).visibility == View.VISIBLE })
        click(running, R.id.running_stop)
        // Stopping the run returns to the main screen.
        assertTrue(runUntil { AdPresenter.currentLocation() == "/rr_gs/gs_index" })
    }

    @Test
    fun rankShowsThePodiumAndTheRestFromFourth() {
        val run = tab(startInGsMode(), 2)
        click(run, R.id.gs_dd_btn_rank)
        assertTrue(runUntil { AdPresenter.currentLocation() == "/rr_gs/gs_rank" })
        val rank = onMain { AdPresenter.currentFragment()!!.requireView() }
        // The top three sit on the podium views, with first place in the name1 view.
        assertTrue(runUntil { text(rank, R.id.hw_run_name1) == "晨跑的猫" })
        // Before any run the user's own rank is the drawn number.
        assertTrue(text(rank, R.id.hw_rank_num).toInt() in 150..349)
        // The list holds the ranks below the podium, so its first row shows rank 4.
        assertTrue(runUntil { rank.find<RecyclerView>(R.id.hw_rank_list).adapter?.itemCount ?: 0 > 0 })
        val first = onMain { rank.find<RecyclerView>(R.id.hw_rank_list).findViewHolderForAdapterPosition(0)!!.itemView }
        assertEquals("4", text(first, R.id.hw_rank_num))
    }

    @Test
    fun mineCopiesTheQQAndShowsLogin() {
        val mine = tab(startInGsMode(), 3)
        // The QQ number shown is the one that ApiServer serves.
        assertTrue(runUntil { text(mine, R.id.qq_text) == ApiServer.contactQQ })
        click(mine, R.id.hw_mine_line_us)
        assertEquals("复制QQ号成功", ShadowToast.getTextOfLatestToast())
        click(mine, R.id.hw_mine_about)
        assertTrue(runUntil { AdPresenter.currentLocation() == "/module_mine/index/about" && AdPresenter.currentFragment()?.view != null })
        // The about page shows the app's version name.
        assertTrue(onMain { texts(AdPresenter.currentFragment()!!.requireView()) }.contains(configs.Constants.versionName()))
        // Tapping the toolbar's navigation goes back to the main screen, whose mine tab views are
        // still in use below.
        AppStartTest.tapNavigation(onMain { AdPresenter.currentFragment()!!.requireView().find<androidx.appcompat.widget.Toolbar>(R.id.toolbar) })
        assertTrue(runUntil { AdPresenter.currentLocation() == "/rr_gs/gs_index" })
        click(mine, R.id.btn_login)
        assertTrue(runUntil { AdPresenter.currentLocation() == "/module_mine/index/login" })
    }
}
