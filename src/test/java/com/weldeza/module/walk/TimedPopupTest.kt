package com.weldeza.module.walk

import ads.core.AdSettings
import android.Manifest
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import apiserver.ApiServer
import app.AppStartTest
import app.AppStartTest.Companion.onMain
import app.AppStartTest.Companion.runUntil
import app.network.ActivityProvider
import com.rr.walk.MainActivity
import com.weldeza.module.walk.operate.OperateDialog
import configs.configPreferences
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
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration
import java.time.LocalTime

/**
 * The walk tab's timed popups, configured by the server (/strategy_dialog/get_list)
 * for a returning user (agreement agreed, newcomer red packet claimed), from the app's start.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
class TimedPopupTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() = AppStartTest.startServer()
    }

    private val app get() = RuntimeEnvironment.getApplication()
    private lateinit var controller: ActivityController<MainActivity>
    private val activity get() = controller.get()

    @Before
    fun returningUser() {
        ApiServer.reset()
        AdSettings.reset()
        ApiServer.newcomerClaimed = true
        onMain {
            configPreferences(app).edit().putBoolean("isShowedUserAgreement", true).commit()
            shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)
        }
    }

    @After
    fun close() {
        quit()
        ApiServer.reset()
    }

    private fun quit() {
        if (!::controller.isInitialized || activity.isDestroyed) return
        onMain { controller.pause().stop().destroy() }
    }

    private fun popup(type: Int, start: String = "00:00:00", end: String = "23:59:59") = mapOf(
        "id" to 7, "coin" to 66, "coin_id" to 3, "dialog_probability" to 100, "dialog_type" to type,
        "page_url" to "${System.getProperty("api.root")}apk/offer.apk?type=1&package=com.example.offer", "start_time" to start, "end_time" to end, "is_receive" to 0)

    /** Starts the app (a new process: no dialog queue left) and runs it until the walk tab has asked for its popups. */
    private fun start() {
        DialogPoolHolder.removePool("main")
        val asked = ApiServer.requests("/strategy_dialog/get_list").size
        controller = AppStartTest.launch()
        assertTrue(runUntil(30) { AdPresenter.currentLocation() == ActivityProvider.mainPath() })
        assertTrue(runUntil { ApiServer.requests("/strategy_dialog/get_list").size > asked })
    }

    private fun all(fragments: List<Fragment>): List<Fragment> = fragments.flatMap { listOf(it) + all(it.childFragmentManager.fragments) }

    private fun dialogs() = all(activity.supportFragmentManager.fragments).filterIsInstance<DialogFragment>()

    /** The popup once it is up, within [seconds] in which the app's clock moves on. */
    private fun popupShown(seconds: Int = 20): OperateDialog? =
        if (runUntil(seconds) { ShadowSystemClock.advanceBy(Duration.ofMillis(500)); dialogs().any { it is OperateDialog && it.view != null } })
            onMain { dialogs().filterIsInstance<OperateDialog>().first() } else null

    /** Taps the popup's one button, as the user does. */
    private fun press(dialog: OperateDialog) = onMain {
        val root = dialog.requireView() as ViewGroup
        (0 until root.childCount).map { root.getChildAt(it) }.filterIsInstance<Button>().single().performClick()
    }

    @Test
    fun popupInItsWindowShowsAndItsCloseActsByType() {
        ApiServer.operateDialogs += popup(1)
        start()
        press(popupShown()!!)
        // type 1: the coins are sent at once, then the reward dialog in the style the server gives
        assertTrue(runUntil { ShadowSystemClock.advanceBy(Duration.ofMillis(500)); ApiServer.requests("/strategy_dialog/send_coin").isNotEmpty() })
        assertEquals(mapOf("dialog_id" to "7", "coin" to "66", "coin_id" to "3"),
            ApiServer.requests("/strategy_dialog/send_coin")[0].params.filterKeys { it in setOf("dialog_id", "coin", "coin_id") })
        assertTrue(runUntil { ShadowSystemClock.advanceBy(Duration.ofMillis(500)); dialogs().any { it is component.CustomerRenderDialog } })
        assertEquals(66, ApiServer.users.values.sumOf { it.coin })
    }

    @Test
    fun showsOncePerDayPerWindow() {
        // type 4 offers an app: closing it downloads the app, and no coins are sent
        ApiServer.operateDialogs += popup(4)
        start()
        press(popupShown()!!)
        assertTrue(runUntil { ApiServer.requests("/apk/offer.apk").isNotEmpty() })
        assertTrue(ApiServer.requests("/strategy_dialog/send_coin").isEmpty())
        // the downloaded APK goes to the installer as a content URI that it may read
        assertTrue(runUntil { generateSequence { shadowOf(app).nextStartedActivity }
            .any { it.type == "application/vnd.android.package-archive" && it.data?.scheme == "content" } })
        // the same day, the app started again: the window's popup was shown already
        quit()
        start()
        assertEquals(null, popupShown(6))
    }

    @Test
    fun nothingShowsOutsideItsWindow() {
        // a window later today before noon, an earlier one after
        val window = if (LocalTime.now().hour < 12) popup(1, "23:00:00", "23:59:59") else popup(1, "00:00:00", "00:59:59")
        ApiServer.operateDialogs += window
        start()
        assertEquals(null, popupShown(6))
    }
}
