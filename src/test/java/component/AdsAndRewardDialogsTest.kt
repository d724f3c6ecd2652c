/*
 * Drives the app under Robolectric from launch through its ad screens: the splash ad on cold and
 * hot start, the reward dialogs, the priority dialog pool, the APK install prompt and the ring
 * player. Each test begins with AdSettings emptied, so no slot has an ad, and adds slots to
 * filledSlots where it wants one. The test then acts for the ad network by calling the report
 * methods of the AdView objects the app created. App timers move with ShadowSystemClock.advanceBy,
 * short real sleeps let pending work settle, runUntil waits for a condition and onMain reads or
 * changes app state on the main thread. One API server serves the whole class, and each test's app
 * is closed after it.
 */
package component

import app.AppStartTest
import ads.core.AdSettings
import ads.core.GdtApk
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import app.AppStartTest.Companion.onMain
import app.AppStartTest.Companion.runUntil
import app.AppStartTest.Companion.texts
import app.lifecycle.ActivityLifecycleTracker
import app.network.ActivityProvider
import app.support.RingPlayer
import com.base.common.util.DialogPool
import com.rr.walk.MainActivity
import com.weldeza.setting.R
import lib.base.app.util.DialogPoolHolder
import lib.base.common.router.AdPresenter
import configs.Constants
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.LooperMode
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowSystemClock
import utils.GdtInstallUtil
import utils.NormalAdDialogUtils
import java.time.Duration

/**
 * The ads and reward dialogs, each from the app's start, with the ad stand-in answering
 * "no ad" (its default) and "ad shown and rewarded" (AdSettings filled, its views reporting).
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
class AdsAndRewardDialogsTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() = app.AppStartTest.startServer()
    }

    /**
     * Runs before every test, so each starts with no filled slot, no config, no waiting APK and no
     * recorded ad view, whatever the previous test left behind.
     */
    @Before
    fun noAds() {
        AdSettings.reset()
        // the pools outlive the app of a test; each test's app starts its own
        DialogPoolHolder.removePool("main")
        // a returning user: the user agreement, queued first in pool "main" on a first start, was agreed to
        configs.configPreferences(org.robolectric.RuntimeEnvironment.getApplication())
            .edit().putBoolean("isShowedUserAgreement", true).commit()
    }

    /**
     * Closes the app after each test; with the pool removal in noAds, this keeps one test's
     * activity and queued dialogs out of the next.
     */
    @After
    fun close() = app.AppStartTest.closeApp()

    private fun location() = onMain { AdPresenter.currentLocation() }
    /**
     * The newest ad view for a slot. A slot can be loaded more than once in a test (the splash ad
     * runs three times in one), and lastOrNull picks the view of the latest load; null means the
     * app has not yet created one there.
     */
    private fun adView(slot: String) = AdSettings.views.lastOrNull { it.slot == slot }

    /** Starts the app and lets it run until the main page is reached. */
    private fun startToMain(): ActivityController<MainActivity> {
        val controller = AppStartTest.launch()
        // Fails the test at once if the main page is not reached while runUntil waits, so later
        // steps never run on the splash or agreement screens.
        assertTrue(runUntil { AdPresenter.currentLocation() == ActivityProvider.mainPath() })
        return controller
    }

    /** The hot-start tracker that MyApplication registered. */
    private fun tracker(): ActivityLifecycleTracker {
        // Application keeps its registered lifecycle callbacks in this private list, and
        // reflection gives the test the very tracker instance the app uses, so it can move
        // lastPauseTime back.
        val field = android.app.Application::class.java.getDeclaredField("mActivityLifecycleCallbacks")
        field.isAccessible = true
        // single() fails the test if the app registered no such tracker or more than one.
        return (field.get(com.base.common.BaseApplication.app) as List<*>).filterIsInstance<ActivityLifecycleTracker>().single()
    }

    /**
     * Gives the dialog under the tag only once it is added and has a view, so runUntil waits past
     * the commit of show(); a null activity, a missing fragment or one not yet laid out all give
     * null.
     */
    private fun <T : DialogFragment> shown(tag: String): T? = onMain {
        @Suppress("UNCHECKED_CAST")
        AdPresenter.currentActivity()?.let { (it as MainActivity).supportFragmentManager.findFragmentByTag(tag) as T? }
            ?.takeIf { it.isAdded && it.view != null }
    }

    /**
     * Three passes of the splash ad route in one app: an ad that is shown and then closed, an ad
     * that loads but never reports shown, and a slot with no ad.
     */
    @Test
    fun splashAdShowsTheSlotThenMovesOnOrGivesUp() {
        // ad shown, then closed: the main page follows
        AdSettings.filledSlots += "app_kaiping2"
        // The slot is filled before launch, so the splash ad of the cold start already finds an
        // ad.
        AppStartTest.launch()
        assertTrue(runUntil { AdPresenter.currentLocation() == "/app/splashAd" && adView("app_kaiping2") != null })
        onMain { adView("app_kaiping2")!!.reportShown() }
        // After reportShown the route has to stay: the 300 ms pause gives any early move time to
        // happen before the location is read.
        Thread.sleep(300)
        assertEquals("/app/splashAd", location())
        onMain { adView("app_kaiping2")!!.reportClosed() }
        assertTrue(runUntil { AdPresenter.currentLocation() == ActivityProvider.mainPath() })

        // an ad that is never shown is given up after 6 s
        onMain { AdPresenter.start("/app/splashAd") }
        // Starting the route again creates a second view for the same slot, and adView picks this
        // new one as the last.
        assertTrue(runUntil { AdPresenter.currentLocation() == "/app/splashAd" && adView("app_kaiping2") != null })
        // 5 s of clock time stays under the 6 s limit, so the route must still be on the splash
        // ad; the further 2 s below makes 7 s, past it.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5))
        Thread.sleep(300)
        assertEquals("/app/splashAd", location())
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2))
        assertTrue(runUntil { AdPresenter.currentLocation() == ActivityProvider.mainPath() })

        // no ad: gives up at once
        AdSettings.reset()
        // reset() cleared filledSlots and views, so this third start has no ad and must reach the
        // main page within runUntil(3).
        onMain { AdPresenter.start("/app/splashAd") }
        assertTrue(runUntil(3) { AdPresenter.currentLocation() == ActivityProvider.mainPath() })
        // The views list was emptied by reset(), so an empty list here proves the third start
        // created no ad view at all.
        assertTrue(AdSettings.views.isEmpty())
    }

    @Test
    fun hotStartShowsTheSplashAdAndReturns() {
        val controller = startToMain()
        AdSettings.filledSlots += "app_kaiping2"
        // Moving the tracker's last pause time back 31 s makes this resume look like a return
        // after 31 s away, which the test expects to count as a hot start; the 5 s shift further
        // down is expected not to.
        onMain { controller.pause(); tracker().lastPauseTime -= 31_000; controller.resume() }
        assertTrue(runUntil { AdPresenter.currentLocation() == "/app/splashAd" && adView("app_kaiping2") != null })
        onMain { adView("app_kaiping2")!!.reportShown(); adView("app_kaiping2")!!.reportClosed() }
        assertTrue(runUntil { AdPresenter.currentLocation() == ActivityProvider.mainPath() })
        // No back stack entry may be left once the splash ad has returned to the main page.
        assertEquals(0, onMain { controller.get().supportFragmentManager.backStackEntryCount })

        // no ad: the splash ad returns at once; a short pause is no hot start
        AdSettings.reset()
        // Written by the fragment callback on the main thread and read from the test thread, hence
        // a thread-safe list.
        val created = java.util.concurrent.CopyOnWriteArrayList<String>()
        onMain {
            // The false argument registers for the activity's own fragments only, not for child
            // fragments of those.
            controller.get().supportFragmentManager.registerFragmentLifecycleCallbacks(object : FragmentManager.FragmentLifecycleCallbacks() {
                override fun onFragmentCreated(fm: FragmentManager, f: Fragment, savedInstanceState: android.os.Bundle?) {
                    created += f.javaClass.simpleName
                }
            }, false)
        }
        onMain { controller.pause(); tracker().lastPauseTime -= 31_000; controller.resume() }
        // With no ad the splash fragment is still created and then left at once; waiting for a
        // non-empty list first keeps the check from passing before the hot start has begun.
        assertTrue(runUntil { created.isNotEmpty() && AdPresenter.currentLocation() == ActivityProvider.mainPath() })
        // Exactly one fragment, the splash ad, was created by this hot start.
        assertEquals(listOf("SplashAdFragment"), created.toList())
        // A 5 s absence must create nothing new: after the wait the location is still the main
        // page and the list still holds the single entry.
        onMain { controller.pause(); tracker().lastPauseTime -= 5_000; controller.resume() }
        Thread.sleep(300)
        assertEquals(ActivityProvider.mainPath(), location())
        assertEquals(listOf("SplashAdFragment"), created.toList())
        assertEquals(0, onMain { controller.get().supportFragmentManager.backStackEntryCount })
    }

    @Test
    fun rewardDialogShowsCoinsAdCountdownAndDoubleVideo() {
        val controller = startToMain()
        val fm = controller.get().supportFragmentManager

        // no ad: the coins, the close icon, the countdown, then close
        val plain = CustomerRenderDialog.newInstance()
        // The slot named here has no ad yet, so the dialog shows its plain form with the close
        // icon.
        onMain { plain.setCoinAmount(88); plain.setAdConfig("app_yunkongpop1_dialog"); plain.show(fm, "plain") }
        assertTrue(runUntil { shown<CustomerRenderDialog>("plain") != null })
        val plainView = onMain { plain.requireView() }
        assertTrue(onMain { texts(plainView) }.contains("恭喜获得88金币"))
        // the balance, from the server's coin info
        assertTrue(runUntil { plainView.findViewById<TextView>(R.id.txt_tips2).text.contains("≈") })
        assertEquals(View.VISIBLE, onMain { plainView.findViewById<View>(R.id.iv_close).visibility })
        // 5 s of clock time runs the countdown out, after which the close_dialog button is
        // expected to appear.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(5))
        assertTrue(runUntil { plainView.findViewById<View>(R.id.close_dialog).visibility == View.VISIBLE })
        onMain { plainView.findViewById<View>(R.id.close_dialog).performClick() }
        assertTrue(runUntil { !plain.isAdded })

        // ad shown; the double button plays a rewarded video, whose reward runs the callback;
        // closing the ad goes through the close video (rate 100) and its reward closes the dialog
        AdSettings.filledSlots += listOf("app_yunkongpop1_dialog", "app_double_video", "app_close_video")
        // A rate of 100 for the dialog's slot is what the test expects to send every close of the
        // dialog ad through the close video.
        AdSettings.config["app_yunkongpop1_dialog"] = mutableMapOf("rate" to "100")
        var doubled = 0
        val dialog = CustomerRenderDialog.newInstance()
        onMain {
            // This dialog is set up through the other setters (setCoin, setDialogAdName) and given
            // a button text.
            dialog.setCoin(50); dialog.setDialogAdName("app_yunkongpop1_dialog"); dialog.setButtonText("金币翻倍")
            // The handler given to setOnClose plays the double video; the test expects the double
            // button to reach it.
            dialog.setOnClose { dialog.playVideoAd("app_double_video") }
            // Counts rewards, so the assertion below can tell whether the reward ran its callback
            // exactly once.
            dialog.rawCallback = { doubled++ }
            dialog.show(fm, "render")
        }
        assertTrue(runUntil { shown<CustomerRenderDialog>("render") != null && adView("app_yunkongpop1_dialog") != null })
        val view = onMain { dialog.requireView() }
        // With the dialog's ad on show, the close icon is hidden, unlike in the plain form above.
        assertEquals(View.GONE, onMain { view.findViewById<View>(R.id.iv_close).visibility })
        onMain { adView("app_yunkongpop1_dialog")!!.reportShown(); adView("app_yunkongpop1_dialog")!!.reportClicked() }
        onMain { view.findViewById<TextView>(R.id.btn_doubleGold).performClick() }
        assertTrue(runUntil { adView("app_double_video") != null })
        // The reward is reported before the close, and doubled must end at 1: the reward ran
        // rawCallback once and the close did not run it again.
        onMain { adView("app_double_video")!!.reportRewarded(); adView("app_double_video")!!.reportClosed() }
        assertEquals(1, doubled)
        onMain { adView("app_yunkongpop1_dialog")!!.reportClosed() }
        assertTrue(runUntil { adView("app_close_video") != null })
        // After its ad is closed the dialog stays open while the close video plays; only that
        // video's reward takes it down.
        assertTrue(onMain { dialog.isAdded })
        onMain { adView("app_close_video")!!.reportRewarded() }
        assertTrue(runUntil { !dialog.isAdded })
    }

    @Test
    fun onlyCustomerRenderDialogShowsTheAdOrItsClose() {
        val controller = startToMain()
        val fm = controller.get().supportFragmentManager
        // One counter for both dialogs, so it reads 1 after the first dialog and 2 after the
        // second.
        var closed = 0
        val plain = OnlyCustomerRenderDialog.newInstance()
        onMain { plain.setSspName("app_after_splash_dialog"); plain.setOnCloseListener { closed++ }; plain.show(fm, "only") }
        assertTrue(runUntil { shown<OnlyCustomerRenderDialog>("only") != null })
        // Without an ad, the close icon is the way out, and it must run the close listener once.
        onMain { plain.requireView().findViewById<View>(R.id.iv_close).performClick() }
        assertTrue(runUntil { !plain.isAdded })
        assertEquals(1, closed)

        AdSettings.filledSlots += "app_after_splash_dialog"
        val dialog = OnlyCustomerRenderDialog.newInstance()
        onMain { dialog.setSspName("app_after_splash_dialog"); dialog.setOnCloseListener { closed++ }; dialog.show(fm, "only2") }
        assertTrue(runUntil { adView("app_after_splash_dialog") != null })
        // With an ad, closing the ad itself closes the dialog and runs the same listener.
        onMain { adView("app_after_splash_dialog")!!.reportShown(); adView("app_after_splash_dialog")!!.reportClosed() }
        assertTrue(runUntil { !dialog.isAdded })
        assertEquals(2, closed)
    }

    @Test
    fun normalAdDialogUtilsInsertsQueuesAndRewards() {
        startToMain()
        // The main page's fragment and its root view serve as host and container for the inserted
        // ads; the cast fails if that root is not a ViewGroup.
        val page = onMain { AdPresenter.currentFragment()!! }
        val container = onMain { page.view as android.view.ViewGroup }

        // no ad: nothing is inserted, no video plays, no reward
        var rewards = 0
        // Neither call may create a view or reward while no slot is filled; the 300 ms pause gives
        // either one time to do so before the check.
        onMain { NormalAdDialogUtils.chapingAdV2(page, container, "app_chaping") { rewards++ } }
        onMain { NormalAdDialogUtils.videoAd(page, container, "app_video") { rewards++ } }
        Thread.sleep(300)
        assertTrue(AdSettings.views.isEmpty())

        // interstitial: its callback runs when the ad goes
        AdSettings.filledSlots += listOf("app_chaping", "app_video", "app_dialog")
        onMain { NormalAdDialogUtils.chapingAdV2(page, container, "app_chaping") { rewards++ } }
        assertTrue(runUntil { adView("app_chaping") != null })
        // The interstitial is ended by destroy() rather than reportClosed(); its callback must
        // have run by the time onMain returns.
        onMain { adView("app_chaping")!!.reportShown(); adView("app_chaping")!!.destroy() }
        // 1, not more: the two calls without an ad added nothing to rewards.
        assertEquals(1, rewards)

        // rewarded video: the callback runs on the reward
        onMain { NormalAdDialogUtils.videoAd(page, container, "app_video") { rewards++ } }
        assertTrue(runUntil { adView("app_video") != null })
        onMain { adView("app_video")!!.reportShown(); adView("app_video")!!.reportRewarded() }
        // 2: the rewarded video ran the callback once, on its reward.
        assertEquals(2, rewards)

        // the reward dialog, queued in pool "main": shown with its ad; double → video → reward
        var confirmed = 0
        onMain { NormalAdDialogUtils.showNormalAdDialog(page, 66, buttonText = "收下", vedioAdName = "app_video", dialogAdName = "app_dialog") { confirmed++ } }
        assertTrue(runUntil { shown<NormalAdDialog>("normalad") != null && adView("app_dialog") != null })
        // adInstance is the dialog instance kept on the NormalAdDialog class; the test reads it
        // instead of looking the fragment up by tag.
        val dialog = NormalAdDialog.adInstance
        assertTrue(onMain { texts(dialog.requireView()) }.contains("恭喜获得66金币"))
        // Counts the app_video views made so far, so the wait below sees a new one made by the
        // double button, not the one left from the rewarded video step.
        val videos = AdSettings.views.count { it.slot == "app_video" }
        onMain { dialog.requireView().findViewById<View>(R.id.btn_double).performClick() }
        assertTrue(runUntil { AdSettings.views.count { it.slot == "app_video" } > videos })
        onMain { adView("app_video")!!.reportRewarded() }
        // The reward of the double video runs the confirm callback once, and the dialog then
        // closes.
        assertEquals(1, confirmed)
        assertTrue(runUntil { !dialog.isAdded })
    }

    @Test
    fun dialogPoolShowsQueuedDialogsOneAtATimeByPriority() {
        val controller = startToMain()
        val fm = controller.get().supportFragmentManager
        // the walk tab queues its newcomer dialog in pool "main" first: closed, the pool moves on
        AppStartTest.closeNewcomer()
        // Gives the pool time to move past the newcomer dialog before the two test dialogs are
        // queued.
        Thread.sleep(300)
        val low = OnlyCustomerRenderDialog.newInstance()
        val high = OnlyCustomerRenderDialog.newInstance()
        val pool = DialogPoolHolder.get("main")
        onMain {
            // enqueued together from the main thread, so the worker sees both before it shows one
            pool.enqueue(DialogPool.PriorityDialog(low, "low", fm, 5))
            // high has priority 1 and low has 5; high is expected first, so the smaller number
            // goes first.
            pool.enqueue(DialogPool.PriorityDialog(high, "high", fm, 1))
        }
        assertTrue(runUntil { shown<OnlyCustomerRenderDialog>("high") != null })
        // the pool looks every second whether the dialog on show has gone
        ShadowSystemClock.advanceBy(Duration.ofMillis(2500))
        // 2.5 s covers at least two of the pool's looks while high is still on show, and low must
        // not have been shown meanwhile.
        Thread.sleep(300)
        assertFalse(onMain { low.isAdded })
        onMain { high.requireView().findViewById<View>(R.id.iv_close).performClick() }
        // 1.5 s more gives the pool at least one look after high has gone, and low is expected to
        // follow.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1500))
        assertTrue(runUntil { shown<OnlyCustomerRenderDialog>("low") != null })
        onMain { low.requireView().findViewById<View>(R.id.iv_close).performClick() }
        assertTrue(runUntil { !low.isAdded })
    }

    @Test
    fun gdtInstallPromptOffersTheDownloadedApk() {
        // no downloaded APK: nothing is offered
        val controller = startToMain()
        var offered: GdtApk? = null
        // With no waiting APK the callback must not run at all, which leaves offered null.
        onMain { GdtInstallUtil.checkGdtApk(false) { offered = it } }
        assertEquals(null, offered)

        // an APK waits and the switch is on: the config is loaded and the prompt installs it
        val apk = GdtApk("计步助手", "http://127.0.0.1/logo.png", "com.example.demo")
        AdSettings.downloadedApk = apk
        AdSettings.filledSlots += GdtInstallUtil.SLOT
        // loadConfig runs before checkGdtApk, with the switch argument true this time.
        onMain { GdtInstallUtil.instance.loadConfig(); GdtInstallUtil.checkGdtApk(true) { offered = it } }
        // Asserted right after onMain returns, so the callback must have run within checkGdtApk,
        // not later.
        assertEquals(apk, offered)
        val dialog = GdtInstallDialog.newInstance()
        onMain { dialog.setDialogStyle(1); dialog.setGdtApk(apk); dialog.show(controller.get().supportFragmentManager, "install") }
        assertTrue(runUntil { shown<GdtInstallDialog>("install") != null })
        assertTrue(onMain { texts(dialog.requireView()) }.any { it.contains("计步助手") })
        onMain { dialog.requireView().findViewById<View>(R.id.tvInstall).performClick() }
        assertTrue(runUntil { !dialog.isAdded })
        // The install button installs the APK once and then closes the dialog.
        assertEquals(listOf(apk), AdSettings.installed)

        // a prompt closed by back lets the next one be offered
        val closed = GdtInstallDialog.newInstance()
        // The shown flag is set first, so that the check below shows a back press clears it.
        onMain { Constants.getInstallDialogShown().set(true); closed.setGdtApk(apk); closed.show(controller.get().supportFragmentManager, "install") }
        assertTrue(runUntil { closed.dialog?.isShowing == true })
        // Back is pressed on the Dialog itself, the route a system back press takes while the
        // dialog window is in front.
        onMain { closed.dialog!!.onBackPressed() }
        assertTrue(runUntil { !closed.isAdded })
        assertEquals(false, Constants.getInstallDialogShown().get())

        // the activity form of the prompt, by its route (as ARouter would start it)
        AdSettings.downloadedApk = apk
        // Builds the Intent ARouter would build for the route: LogisticsCenter.completion fills in
        // the postcard's destination class and extras from the route table.
        val intent = onMain {
            val postcard = com.alibaba.android.arouter.launcher.ARouter.getInstance().build("/module_setting/gdtinstall")
                .withInt("dialog_style", 1)
            com.alibaba.android.arouter.core.LogisticsCenter.completion(postcard)
            android.content.Intent(controller.get(), postcard.destination).putExtras(postcard.extras)
        }
        // setup() takes the activity through create, start and resume, so its views exist before
        // they are read.
        val prompt = onMain { Robolectric.buildActivity(app.GdtInstallActivity::class.java, intent).setup().get() }
        assertTrue(onMain { texts(prompt.window.decorView) }.any { it.contains("计步助手") })
        onMain { prompt.findViewById<View>(R.id.tvInstall).performClick() }
        assertTrue(onMain { prompt.isFinishing })
        // Two entries: one from the dialog's install and one from the activity's.
        assertEquals(listOf(apk, apk), AdSettings.installed)
    }

    @Test
    fun ringPlayerPlaysAndVibratesAsSwitched() {
        startToMain()
        val application = onMain { com.base.common.BaseApplication.app }
        val vibrator = org.robolectric.Shadows.shadowOf(application.getSystemService(android.os.Vibrator::class.java))
        // the host's player plays any sound for 0.3 s
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo(300, 0) }
        // read at once: the host's clock may pass the sound's 0.3 s before a later look
        val (state, vibrating) = onMain { RingPlayer.playGoldSound(); shadowOf(RingPlayer.mediaPlayer).state to vibrator.isVibrating }
        // Both values come from the single onMain block above: the player has started and the
        // vibrator is on.
        assertEquals(ShadowMediaPlayer.State.STARTED, state)
        assertTrue(vibrating)

        // With both switches off, playDialogSound must neither make a player nor vibrate;
        // stopPlayer first stops the gold sound, so the null and vibration checks below are about
        // this call alone.
        onMain {
            RingPlayer.stopPlayer()
            configs.configPreferences(application).edit().putBoolean("ring_open", false).putBoolean("vibrate_open", false).commit()
            RingPlayer.playDialogSound()
        }
        assertEquals(null, onMain { RingPlayer.mediaPlayer })
        assertFalse(onMain { vibrator.isVibrating })
    }
}
