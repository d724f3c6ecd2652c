/*
 * Robolectric tests of the app start, plus shared helpers used by the other test classes. Those
 * helpers let a test drive the app: start ApiServer, run code on the main thread, poll until a
 * condition holds, launch and close MainActivity, dismiss the newcomer dialog, and print or draw
 * the screen. Because the looper is in INSTRUMENTATION_TEST mode, the test thread and the main
 * thread run side by side. So every read of app state goes through onMain, and waits are polling
 * loops rather than looper idling.
 */
package app

import android.Manifest
import android.content.ComponentName
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import apiserver.ApiServer
import app.network.TokenStore
import com.rr.walk.MainActivity
import com.weldeza.module.walk.core.TodayStepService
import component.NewcomerDialog
import configs.configPreferences
import lib.base.common.router.AdPresenter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import androidx.test.platform.app.InstrumentationRegistry
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowSystemClock
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.time.Duration

/**
 * The app's start, as a device runs it: MyApplication, then the launcher activity, whose splash
 * runs its startup chain against the API stand-in and moves on. Also the README's start command:
 * it prints the route and the texts of the screen reached and writes target/start.png. The main
 * looper runs on its own thread, as on a device (BaseApplication nests a loop in it).
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
class AppStartTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() {
            // The server's root is published as a system property before any test in the class
            // creates app screens.
            System.setProperty("api.root", ApiServer.start())
        }

        /**
         * runOnMainSync blocks until the block has run on the main thread. The result is passed
         * out through a local variable and cast back to T, which may be a nullable type.
         */
        fun <T> onMain(block: () -> T): T {
            var result: T? = null
            InstrumentationRegistry.getInstrumentation().runOnMainSync { result = block() }
            @Suppress("UNCHECKED_CAST")
            return result as T
        }

        /** Lets the app run until the check, made on the main thread, holds. */
        fun runUntil(seconds: Int = 20, check: () -> Boolean): Boolean {
            // Polls every 50 ms until a real-time deadline: the default 20 seconds gives 20000 ms.
            // On timeout it returns false rather than failing, so callers wrap it in assertTrue.
            val end = System.currentTimeMillis() + seconds * 1000
            while (System.currentTimeMillis() < end) {
                if (onMain(check)) return true
                Thread.sleep(50)
            }
            return false
        }

        /**
         * Starts the launcher activity as a device does. The walk tab binds the step service, which
         * a device starts and Robolectric doesn't: the binding is handed the real service.
         */
        private var launched: ActivityController<MainActivity>? = null

        /** What the main page asks for once the agreement is agreed to. */
        val startPermissions = arrayOf(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE)

        /** Starts the app for a user who agreed and allowed [startPermissions] and [extra], and waits for its main screen. */
        fun launchToMain(vararg extra: String) {
            val app = RuntimeEnvironment.getApplication()
            onMain {
                // commit writes synchronously, so the agreement flag is stored before the activity
                // reads it.
                configPreferences(app).edit().putBoolean("isShowedUserAgreement", true).commit()
                shadowOf(app).grantPermissions(*startPermissions, *extra)
            }
            launch()
            // The wait allows 30 seconds because the splash's startup chain runs first.
            assertTrue(runUntil(30) { AdPresenter.currentLocation() == "/app/index" })
        }

        fun launch(intent: Intent? = null): ActivityController<MainActivity> = onMain {
            val app = RuntimeEnvironment.getApplication()
            // A real TodayStepService instance is created, and its binder is registered for that
            // component. Any bindService call for it then connects to this instance.
            val steps = Robolectric.buildService(TodayStepService::class.java).create().get()
            shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, TodayStepService::class.java), steps.onBind(null))
            // setup drives the activity through create, start, resume and visible. The controller
            // is kept so that closeApp can end it later.
            Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { launched = it }
        }

        /**
         * Closes the launched activity as the system does. The app keeps some dialogs in objects for
         * the process: one still added to an earlier test's screen can't be shown on the next.
         */
        fun closeApp() {
            // launched is cleared first, so a second call returns at once.
            val controller = launched ?: return
            launched = null
            // An activity that already finished and was destroyed isn't driven through the
            // lifecycle again.
            onMain { if (!controller.get().isDestroyed) controller.pause().stop().destroy() }
        }

        /**
         * A new user's walk tab queues the newcomer red packet in pool "main" after two one-second
         * "NEWCOMER" broadcasts, and that pool shows one dialog at a time: the user closes it (the
         * pool looks every second and moves on). Returns the coins that the dialog showed.
         */
        fun closeNewcomer(): String {
            // The dialog is looked up by its "newcomer" tag among the current fragment's children,
            // or null when there is no current fragment.
            val newcomer = { AdPresenter.currentFragment()?.childFragmentManager?.findFragmentByTag("newcomer") as NewcomerDialog? }
            val end = System.currentTimeMillis() + 20_000
            // Each round moves the main looper's clock by 500 ms and sleeps 50 ms of real time so
            // the main thread can run. The test fails if 20 real seconds pass without the dialog
            // being added.
            while (onMain { newcomer()?.isAdded } != true) {
                assertTrue("no newcomer dialog", System.currentTimeMillis() < end)
                ShadowSystemClock.advanceBy(Duration.ofMillis(500))
                Thread.sleep(50)
            }
            val coins = onMain { newcomer()!!.getCoinText() }
            // The fragment manager is taken before dismiss, while the dialog is still attached.
            // executePendingTransactions then removes it at once.
            onMain { newcomer()!!.run { val manager = parentFragmentManager; dismiss(); manager.executePendingTransactions() } }
            // 1.5 seconds is enough for the pool's one-second check to run and move on.
            ShadowSystemClock.advanceBy(Duration.ofMillis(1500))
            return coins
        }

        /**
         * Depth first in child order. A GONE or INVISIBLE view hides its whole subtree, and blank
         * texts are dropped. Buttons and other TextView subclasses count because the TextView
         * check comes before the ViewGroup check.
         */
        fun texts(view: View): List<String> = when {
            view.visibility != View.VISIBLE -> emptyList()
            view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
            view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
            else -> emptyList()
        }

        /** Taps the toolbar's navigation (back) button. */
        fun tapNavigation(bar: androidx.appcompat.widget.Toolbar) =
            onMain { (0 until bar.childCount).map { bar.getChildAt(it) }.first { it is android.widget.ImageButton }.performClick() }

        /**
         * Prints the route and the current fragment's texts, or the window's texts when there is
         * no fragment view, then saves a PNG under target/ relative to the working directory.
         */
        fun report(activity: android.app.Activity, png: String) = onMain {
            val root = activity.window.decorView
            println("route: ${AdPresenter.currentLocation()}")
            println("texts: ${texts(AdPresenter.currentFragment()?.view ?: root)}")
            // createBitmap rejects zero sizes, so a decor view not yet laid out (0×0) gives a 1×1
            // image.
            val bitmap = Bitmap.createBitmap(root.width.coerceAtLeast(1), root.height.coerceAtLeast(1), Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            File("target").mkdirs()
            File("target/$png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("screen: target/$png")
        }
    }

    /**
     * Runs after every test, so no activity is left for the next test.
     */
    @After
    fun close() = closeApp()

    @Test
    fun startsOnTheSplashAndMovesOn() {
        val activity = launch().get()
        // Read right after setup, before the startup chain has had time to move on.
        assertEquals("/app/splash", onMain { AdPresenter.currentLocation() })
        // The wait's result isn't asserted here, so the report is written even when the route
        // never changes. The assertion after it catches that case.
        runUntil(30) { AdPresenter.currentLocation() !in setOf("/app/splash", "/app/splashAd") }
        report(activity, "start.png")
        assertEquals("/app/index", onMain { AdPresenter.currentLocation() })
    }

    @Test
    fun aFailedTouristSignInStaysOnTheSplash() {
        // The reset clears earlier tests' state before the next /login/temp call is made to answer
        // with error code 7.
        ApiServer.reset()
        ApiServer.errorNext("/login/temp", 7, "设备异常")
        launch()
        // The failure toast shows, while the route stays on the splash and no token is stored.
        assertTrue(runUntil { ShadowToast.getTextOfLatestToast() == "初始化用户信息失败，请稍后再试！" })
        assertEquals("/app/splash", onMain { AdPresenter.currentLocation() })
        assertEquals("", TokenStore.token(RuntimeEnvironment.getApplication()))
    }
}
