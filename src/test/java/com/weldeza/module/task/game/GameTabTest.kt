/*
 * Drives the game tab end to end under Robolectric: each test starts the app to its main screen,
 * routes to the game page and then plays the page's side of the bridge through PageBridge's send
 * and call. Each check reads what the app evaluated back into the WebView, the requests ApiServer
 * recorded, the ad views AdSettings recorded, the dialogs in the fragment manager or the content
 * resolver's inserts. ApiServer, AdSettings, the "main" dialog pool and the music flag are
 * process-wide, so reset runs before every test and closeApp after it. The helpers nest: gameTab
 * calls start, and start closes the newcomer dialog so that the game's dialogs can reach the
 * one-at-a-time queue.
 */
package com.weldeza.module.task.game

import android.Manifest
import android.app.Application
import android.os.Handler
import android.os.Looper
import android.provider.CalendarContract
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import ads.core.AdSettings
import apiserver.ApiServer
import app.AppStartTest
import app.AppStartTest.Companion.onMain
import app.AppStartTest.Companion.runUntil
import app.network.H5Urls
import com.jeremyliao.liveeventbus.LiveEventBus
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.rr.walk.MainActivity
import com.rr.walk.component.MainService
import com.rr.walk.R as RApp
import com.weldeza.module.task.PageBridge
import com.weldeza.module.task.PageBridge.call
import com.weldeza.module.task.PageBridge.json
import com.weldeza.module.task.PageBridge.pageCalled
import com.weldeza.module.task.PageBridge.send
import com.weldeza.module.task.R
import com.weldeza.module.task.component.GameWVJBWebViewHelper
import com.weldeza.module.task.component.GameWebViewPageFragment
import configs.configPreferences
import lib.base.app.util.DialogPoolHolder
import lib.base.common.router.AdPresenter
import org.json.JSONObject
import java.net.URLEncoder
import java.time.Duration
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
import org.robolectric.shadows.ShadowSystemClock
import wendu.webviewjavascriptbridge.WVJBWebView

/**
 * The game tab and the handlers of its bridge. Robolectric's WebView runs no script, so
 * each test plays the game page: it posts bridge messages through the JavascriptInterface as page
 * script does, and reads what the app evaluates back into the page.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
class GameTabTest {
    /**
     * The server starts once for the whole class, before any test runs.
     */
    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() = AppStartTest.startServer()

        /**
         * A getter, so H5Urls.h5BaseUrl is read at each use rather than fixed once when the
         * companion is initialised.
         */
        private val gameUrl get() = "${H5Urls.h5BaseUrl}/game"
    }

    /**
     * Read on each use, so every test gets the application that Robolectric set up for it.
     */
    private val app: Application get() = RuntimeEnvironment.getApplication()

    /**
     * Tests set ApiServer and AdSettings fields such as navTabs, filledSlots and config, and they
     * count recorded requests and views. Each test must therefore begin from the same state.
     */
    @Before
    fun reset() {
        ApiServer.reset()
        AdSettings.reset()
        // the app's process-wide state of an earlier test: its dialog queue and the music flag
        DialogPoolHolder.removePool("main")
        GameWVJBWebViewHelper.musicEnabled = false
    }

    /**
     * Closes the app after each test so that the next launch starts fresh.
     */
    @After
    fun close() = AppStartTest.closeApp()

    // ---- the app, the tab, the page ----

    /** From the app's start to the main screen, its newcomer dialog closed. */
    private fun start(vararg extra: String) {
        // The extra strings are handed on to the launch. remindersGoToTheCalendar uses them to
        // grant the calendar permissions.
        AppStartTest.launchToMain(*extra)
        // the walk tab shows a new user its newcomer dialog first; "main" shows one dialog at a time,
        // so it is closed (as the user would) before the game's dialogs can come
        AppStartTest.closeNewcomer()
    }

    /** From the app's start to the game page on its route (as a push or link opens it), with its page loaded. */
    private fun gameTab(url: String = gameUrl, vararg extra: String): GameWebViewPageFragment {
        // Every page test starts with the app's full start, so process-wide state that the start
        // seeds is present here too.
        start(*extra)
        // Routes the way a push or a link would, with the page address carried as the "url"
        // argument.
        onMain { AdPresenter.navigate("/module_task/game", mapOf("url" to url)) }
        // Waits until the current fragment is the game page and its view exists, because the
        // WebView is looked up inside that view.
        assertTrue(runUntil { (AdPresenter.currentFragment() as? GameWebViewPageFragment)?.view != null })
        val game = onMain { AdPresenter.currentFragment() as GameWebViewPageFragment }
        // Waits for the first load, so tests begin from a page that has a URL and the first test
        // can compare that URL.
        assertTrue(runUntil { shadowOf(web(game)).lastLoadedUrl != null })
        return game
    }

    /**
     * requireView throws if the page's view is already gone, which fails the test at once.
     */
    private fun web(page: Fragment): WVJBWebView = page.requireView().findViewById(R.id.webview)

    /** What the app last evaluated into the page, read on the main thread. */
    private fun message(web: WVJBWebView): JSONObject? =
        shadowOf(web).lastEvaluatedJavascript?.substringAfter("_handleMessageFromJava(", "")?.removeSuffix(")")
            ?.takeIf { it.isNotEmpty() }?.let { JSONObject(it) }

    /**
     * Asserts through PageBridge first, so a missing dialog fails with its tag in the message
     * instead of failing at the cast.
     */
    private fun dialog(fragment: Fragment, tag: String): DialogFragment? {
        assertTrue("dialog $tag not shown", PageBridge.dialogShown(fragment, tag))
        return onMain { fragment.parentFragmentManager.findFragmentByTag(tag) as DialogFragment }
    }

    /**
     * Runs on the main thread because it walks the view tree and clicks a view.
     */
    private fun click(dialog: DialogFragment, text: String) = onMain {
        // A Button matches itself. A ViewGroup searches its children in order, depth first, and
        // the sequence stops at the first match.
        fun find(v: View): Button? = (v as? Button)?.takeIf { it.text == text }
            ?: (v as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().mapNotNull { find(g.getChildAt(it)) }.firstOrNull() }
        // The !! fails the test when no button carries the text.
        find(dialog.requireView())!!.performClick()
    }

    /**
     * Counts only inserts whose URI starts with the Calendars content URI. The Events URI does not
     * share that prefix, so event inserts are not counted.
     */
    private fun calendarInserts() = shadowOf(app.contentResolver).insertStatements
        .count { it.uri.toString().startsWith(CalendarContract.Calendars.CONTENT_URI.toString()) }

    // ---- the tab ----

    @Test
    fun gamePageOpensFromTheStartWithItsMusic() {
        // Opened on the plain game URL, without hideback.
        val game = gameTab()
        // The page is loaded with goindex=true appended to the routed URL.
        assertEquals("$gameUrl?goindex=true", shadowOf(web(game)).lastLoadedUrl)
        // With hideback absent, a checkToggle of "1" makes the app call toggleMusic exactly once.
        send(web(game), "checkToggle", "1")
        assertEquals(1, pageCalled(web(game), "toggleMusic"))
    }

    @Test
    fun theNavConfigsGameTabOpensTheGamePage() {
        // The game tab's path carries the page URL, URL-encoded, as its url query parameter.
        ApiServer.navTabs = listOf(mapOf("name" to "走路", "path" to "/module_walk/index"),
            mapOf("name" to "游戏", "path" to "/module_task/game?url=${URLEncoder.encode(gameUrl, "UTF-8")}"),
            mapOf("name" to "我的", "path" to "/module_mine/index"))  // the app takes a nav config of three tabs or more
        start()
        // A lambda, so every poll looks the fragment up again; it may not exist until the nav
        // config has arrived.
        val tab = { onMain { MainService().getFragment("/module_task/game") as? GameWebViewPageFragment } }
        assertTrue(runUntil { tab() != null })
        // navigation_1 is the second item, which is the game tab in this config.
        onMain { AdPresenter.currentFragment()!!.requireView().findViewById<BottomNavigationView>(RApp.id.bottom_navigation).selectedItemId = RApp.id.navigation_1 }
        // Passes only when the tab is both visible and has loaded the same goindex URL as the
        // routed page.
        assertTrue(runUntil { tab()?.let { it.isVisible && shadowOf(web(it)).lastLoadedUrl == "$gameUrl?goindex=true" } == true })
    }

    @Test
    fun hideBackStartsWithoutMusicAndTheTabPostsUpdateOnLeaving() {
        // Same page with hideback=1.
        val game = gameTab("$gameUrl?hideback=1")
        // The checkToggle that caused one toggleMusic call at 131 causes none here.
        send(web(game), "checkToggle", "1")
        assertEquals(0, pageCalled(web(game), "toggleMusic"))
        var updated = false
        // updated takes the posted value, so the wait needs a post of true, not just any post.
        onMain { LiveEventBus.get("update_caige", Boolean::class.java).observeForever { updated = it } }
        // Leaving the tab is what makes it post on update_caige.
        onMain { AdPresenter.back() }
        assertTrue(runUntil { updated })
    }

    // ---- the handlers, each called as the page calls it ----

    @Test
    fun gameReviveAndSpiritVideos() {
        val game = gameTab()
        // The slot is given an ad before the page asks for one.
        AdSettings.filledSlots += "app_game_video"
        // Type 1 is the revive video. The handler replies "1" when the call is accepted.
        assertEquals("1", call(web(game), "showGameAdVedio", json("type" to 1)))
        assertTrue(runUntil { AdSettings.views.any { it.slot == "app_game_video" } })
        // Reporting the reward on the newest view of the slot triggers the page callback.
        onMain { AdSettings.views.last { it.slot == "app_game_video" }.reportRewarded() }
        pageCalled(web(game), "gameReviveCallback")
        assertEquals("1", call(web(game), "showGameAdVedio", json("type" to 2)))
        // The views from the type-1 call stay recorded, so the second video is the second view,
        // picked by last.
        assertTrue(runUntil { AdSettings.views.count { it.slot == "app_game_video" } >= 2 })
        onMain { AdSettings.views.last { it.slot == "app_game_video" }.reportRewarded() }
        pageCalled(web(game), "gameSpiritCallback")
    }

    @Test
    fun levelWinShowsTheServersCoinsAndDoubles() {
        val game = gameTab()
        // The level is sent as a number and energy as a string.
        send(web(game), "showGameAdDialog", json("isSuccess" to true, "level" to 2, "energy" to "5"))
        assertTrue(runUntil { ApiServer.requests("/plane/win").isNotEmpty() })
        // single requires exactly one win request. The level arrives as the string "2".
        assertEquals("2", ApiServer.requests("/plane/win").single().params["level"])
        // The double button is found by its text inside the dialog tagged shoesGame.
        click(dialog(game, "shoesGame")!!, "翻倍领取")
        pageCalled(web(game), "winDoubleCoinClick")
        // The ad_view request carries the same level as the win.
        assertTrue(runUntil { ApiServer.requests("/plane/ad_view").any { it.params["level"] == "2" } })
    }

    @Test
    fun jumpLevelShowsTheServersCoinsAndDoubles() {
        val game = gameTab()
        // The page chooses the button's text; the test clicks that same text at 190.
        send(web(game), "showJumpAdDialog", json("level" to 3, "buttonText" to "翻倍"))
        assertTrue(runUntil { ApiServer.requests("/jump/win").any { it.params["level"] == "3" } })
        click(dialog(game, "showJump")!!, "翻倍")
        pageCalled(web(game), "jumpDoubleCoinClick")
        assertTrue(runUntil { ApiServer.requests("/jump/ad_view").any { it.params["level"] == "3" } })
    }

    @Test
    fun lotteryFailDialogShowsTheCoins() {
        val game = gameTab()
        // This handler replies with the number 1 rather than the string "1" that the others
        // return. The dialog still shows for negative coins.
        assertEquals(1, call(web(game), "showLotteryFailDialog", json("coin" to -30)))
        dialog(game, "shoesGame")
    }

    @Test
    fun normalAdDialogShowsTheAdWithItsRateAndCloses() {
        val game = gameTab()
        AdSettings.filledSlots += "app_game_banner"
        // The configured rate is the string "30", and the reply returns it as the number 30.
        AdSettings.config["app_game_banner"] = mutableMapOf("rate" to "30")
        // The body view is taken before the call so that its visibility can be compared before and
        // after closing.
        val body = onMain { game.requireView().findViewById<View>(R.id.body_dialog) }
        val reply = call(web(game), "showNormalAdDialog", json("adName" to "app_game_banner", "top" to 40)) as JSONObject
        assertEquals(30, reply.getInt("rate"))
        assertEquals(View.VISIBLE, onMain { body.visibility })
        assertTrue(runUntil { AdSettings.views.any { it.slot == "app_game_banner" } })
        // The close message carries no data.
        send(web(game), "closeNormalAdDialog", null)
        pageCalled(web(game), "normalAdDialogClosed")
        // Closing hides the body again and tells the page through normalAdDialogClosed.
        assertEquals(View.GONE, onMain { body.visibility })
    }

    @Test
    fun normalAdVideoHandsBackItsTransId() {
        val game = gameTab()
        AdSettings.filledSlots += "app_normal_video"
        // The page names its own callback, videoDone, and its ad slot. transId is sent as the
        // number 7.
        assertEquals("1", call(web(game), "showNormalAdVideo", json("callBack" to "videoDone", "video_pos" to "app_normal_video", "transId" to 7)))
        assertTrue(runUntil { AdSettings.views.any { it.slot == "app_normal_video" } })
        // rewarded, the page is called back; closed after the reward, it gets its transId too
        onMain { AdSettings.views.first { it.slot == "app_normal_video" }.run { reportRewarded(); reportClosed() } }
        // The callback receives the transId exactly as sent.
        assertEquals(7, pageCalled(web(game), "videoDone"))
    }

    @Test
    fun signInDialogsShowTheReward() {
        val game = gameTab()
        // Type 1 with coins shows the dialog tagged checkIn.
        assertEquals("1", call(web(game), "signInShowDialog", json("coin" to 50, "type" to 1)))
        dialog(game, "checkIn")
        assertEquals("1", call(web(game), "signInShowDialog2", json("coin" to 60)))
        // Without coin the second sign-in handler replies "0"; with coin it replies "1".
        assertEquals("0", call(web(game), "signInShowDialog2", json("type" to 1)))
    }

    @Test
    fun sharePosterLoadsTheInviteQrcode() {
        val game = gameTab()
        // An invite code is set first, since the poster's QR code is requested for it.
        onMain { configs.Constants.setInviteCode("RW7") }
        assertEquals("1", call(web(game), "shareTextToWx", json()))
        // The share counts as working once the QR code data has been requested.
        assertTrue(runUntil { ApiServer.requests("/shareQrcode/getData").isNotEmpty() })
    }

    @Test
    fun remindersGoToTheCalendar() {
        // The calendar permissions are granted at launch through the start's extras.
        val game = gameTab(gameUrl, Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
        // Robolectric has no calendar provider: each reminder reaches it as the insert of the app's
        // own calendar, which the provider refuses (no event follows).
        // with the calendar allowed, the start seeds its once-a-day reminders (morning and afternoon) first
        val seeded = 2
        // Waiting for the seeded inserts first means each later count reflects only the page's own
        // message.
        assertTrue(runUntil { calendarInserts() == seeded })
        // A day-1 task reminder adds two inserts, bringing the total from 2 to 4.
        send(web(game), "taskNotify", json("day" to 1))
        assertTrue(runUntil { calendarInserts() == 2 + seeded })
        // A red-box-rain reminder with a day and a time adds one insert, bringing the total to 5.
        send(web(game), "redBoxRainNotify", json("day" to "明日", "time" to "20:00:00"))
        assertTrue(runUntil { calendarInserts() == 3 + seeded })
    }

    @Test
    fun setValueAndValueGetUseThePreferences() {
        val game = gameTab()
        // The handler writes into the app's config preferences under the page's key.
        assertEquals("1", call(web(game), "setValue", json("key" to "game_note", "value" to "seen")))
        assertEquals("seen", configPreferences(app).getString("game_note", null))
        // valueGet reads the same preference back.
        assertEquals("seen", call(web(game), "valueGet", json("key" to "game_note")))
    }

    @Test
    fun loginChecksOfATourist() {
        val game = gameTab()
        // A tourist is not logged in, so checkLogin replies false.
        assertEquals(false, call(web(game), "checkLogin", json()))
        // the reply is read right after the handler ran: the login screen then hides the page, whose
        // music is toggled off, and that message would take the reply's place
        val message = json("handlerName" to "checkLoginForLogin", "data" to json("from" to "game").toString(), "callbackId" to "cb_login")
        // Written by the posted read on the main thread and polled from the test thread.
        var reply: JSONObject? = null
        onMain {
            (shadowOf(web(game)).getJavascriptInterface("WVJBInterface") as WVJBWebView).notice(message.toString())
            // The read is posted behind the handler's work on the main looper, so it sees the
            // reply before the music message replaces it.
            Handler(Looper.getMainLooper()).post { reply = message(web(game)) }
        }
        assertTrue(runUntil { reply != null })
        // The reply's responseId echoes the callbackId that the message carried.
        assertEquals("cb_login", reply!!.optString("responseId"))
        assertEquals(false, reply!!.opt("responseData"))
        // Besides replying false, the handler routes to the login screen.
        assertTrue(runUntil { AdPresenter.currentLocation() == "/module_mine/index/login" })
    }

    @Test
    fun deviceInfoGoesToThePage() {
        val game = gameTab()
        // The reply is a JSON string, which the test parses.
        val info = JSONObject(call(web(game), "getEquipmentInformation", null) as String)
        assertEquals("android", info.getString("platform"))
        // udi matches the app's Constants.udi.
        assertEquals(configs.Constants.udi, info.getString("udi"))
    }

    @Test
    fun miniProgramAnswersThePage() {
        val game = gameTab()
        send(web(game), "evokeApplet", json("id" to "9", "appId" to "gh_x", "path" to "/p"))
        // Opening the mini program answers the page with the id it sent.
        assertEquals("9", pageCalled(web(game), "openAutoDownloadSuccess"))
    }

    @Test
    fun fankuaiWinAndAdViewComeFromTheServer() {
        val game = gameTab()
        // fankuaiWin returns the server's reply as a string; errorCode 0 means success.
        val win = call(web(game), "fankuaiWin", json("level" to 4)) as String
        assertEquals(0, JSONObject(win).getInt("errorCode"))
        call(web(game), "fankuaiAdView", json("level" to 4))
        // single requires exactly one ad_view request. The level goes out as the string "4".
        assertEquals("4", ApiServer.requests("/fankuai/ad_view").single().params["level"])
    }

    @Test
    fun analyticsHandlersAnswer() {
        val game = gameTab()
        // A sent event, so there is no reply to check.
        send(web(game), "bigDataOnEvent", json("en" to "zz_c", "en_sub" to "game_click", "kv_value" to "a,b"))
        assertEquals("1", call(web(game), "sspEvent", json("act" to "show", "name" to "ssp", "strategy_id" to 3)))
    }
}
