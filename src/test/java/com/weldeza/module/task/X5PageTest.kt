/*
 * Runs the X5 page end to end under Robolectric. Each test launches the app to its main screen,
 * routes to /module_task/x5page and then plays the page's side of the bridge through the
 * PageBridge helpers: call's return value is compared with a handler's answer, send's result is
 * not used, and pageCalled waits for the app to call a page handler and returns what it passed.
 * ApiServer, AdSettings, the "main" dialog queue and the calendar provider are reset before each
 * test, so recorded requests, ad views and inserts belong only to the current test. Because the
 * looper runs in INSTRUMENTATION_TEST mode, main-thread work goes through onMain and waits go
 * through runUntil.
 */
package com.weldeza.module.task

import android.Manifest
import android.app.Application
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.provider.CalendarContract
import android.view.View
import android.webkit.WebView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import ads.core.AdSettings
import apiserver.ApiServer
import app.AppStartTest
import app.AppStartTest.Companion.onMain
import app.AppStartTest.Companion.runUntil
import app.network.H5Urls
import com.weldeza.module.task.PageBridge.call
import com.weldeza.module.task.PageBridge.dialogShown
import com.weldeza.module.task.PageBridge.json
import com.weldeza.module.task.PageBridge.lastMessage
import com.weldeza.module.task.PageBridge.pageCalled
import com.weldeza.module.task.PageBridge.send
import com.weldeza.module.task.component.WebViewPageFragment
import com.weldeza.module.task.component.X5WebViewPageFragment
import com.weldeza.module.task.component.ZmX5WebView
import configs.configPreferences
import data.ShoesRewardEntity
import lib.base.app.util.DialogPoolHolder
import lib.base.common.router.AdPresenter
import livedata.ShoesReawrdLiveData
import org.json.JSONObject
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
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.Calendar

/**
 * The X5 page (/module_task/x5page) that the news feed and other links open, and the
 * handlers of its bridge, each called as the page calls it.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
class X5PageTest {
    /**
     * Holds the per-class setup plus the page address the tests load.
     */
    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() = AppStartTest.startServer()

        /**
         * This is a getter, so H5Urls.h5BaseUrl is read on each use rather than once when the
         * class loads.
         */
        private val pageUrl get() = "${H5Urls.h5BaseUrl}/news"
    }

    /**
     * Robolectric gives each test a new Application, so this is looked up on every access instead
     * of being stored.
     */
    private val app: Application get() = RuntimeEnvironment.getApplication()
    /**
     * Built anew in reset. Only remindersGoToTheCalendar reads its inserts.
     */
    private lateinit var calendar: TaskBridgeTest.CalendarProvider

    @Before
    fun reset() {
        // Clears the requests, users and settings the server kept from the previous test. Counts
        // such as requests("/coin/info").size then start from this test.
        ApiServer.reset()
        // Clears filled slots and recorded ad views, so any and last over AdSettings.views only
        // see this test's ads.
        AdSettings.reset()
        // Drops the "main" dialog queue, so a queue tied to an earlier test's activity does not
        // hold this test's dialogs.
        DialogPoolHolder.removePool("main")
        // Registers a fresh calendar provider under CalendarContract.AUTHORITY, so the app's
        // reminder inserts land in calendar.inserts.
        calendar = Robolectric.buildContentProvider(TaskBridgeTest.CalendarProvider::class.java).create(CalendarContract.AUTHORITY).get()
    }

    @After
    fun close() {
        // Dialogs are closed first, while the app that shows them is still open. After that the
        // app itself is shut down.
        PageBridge.closeDialogs()
        AppStartTest.closeApp()
    }

    /** From the app's start, a link opens the X5 page as the news feed's taps do. */
    private fun x5Page(url: String = pageUrl, vararg extra: String): X5WebViewPageFragment {
        // extra holds permission names for the launch; remindersGoToTheCalendar passes the
        // calendar permissions this way.
        AppStartTest.launchToMain(*extra)
        // a new user's newcomer dialog comes first in the "main" queue; the user closes it
        AppStartTest.closeNewcomer()
        // show_toolbar and the title are what linkOpensThePageWithTitleToolbarUrlMusicAndAd checks
        // on the toolbar.
        onMain { AdPresenter.navigate("/module_task/x5page", mapOf("url" to url, "title" to "资讯", "show_toolbar" to true)) }
        // The fragment is on top before its view exists, so the wait is for the view and not only
        // for the fragment.
        assertTrue(runUntil { (AdPresenter.currentFragment() as? X5WebViewPageFragment)?.view != null })
        // The fragment is read again on the main thread, because fragment state is only touched
        // there.
        val page = onMain { AdPresenter.currentFragment() as X5WebViewPageFragment }
        // Bridge messages need a loaded page, so the helper returns only after the web core has
        // loaded some URL.
        assertTrue(runUntil { shadowOf(web(page)).lastLoadedUrl != null })
        // the walk tab's newcomer dialog is one instance for the process: one still added to an
        // earlier test's activity would hold the queue, so the page's dialogs get a fresh one
        DialogPoolHolder.removePool("main")
        return page
    }

    /**
     * requireView throws if the fragment has no view, so this is only valid while the page is
     * shown.
     */
    private fun x5(page: Fragment): ZmX5WebView = page.requireView().findViewById(R.id.x5webview)

    /** The X5 view's web core, where the page runs. */
    private fun web(page: Fragment): WebView = x5(page).view

    /**
     * Each call takes one started intent off the current activity's queue and returns null once it
     * is empty. Two calls in a row can therefore give different intents.
     */
    private fun nextStarted(): Intent? = onMain { shadowOf(AdPresenter.currentActivity()).nextStartedActivity }

    @Test
    fun linkOpensThePageWithTitleToolbarUrlMusicAndAd() {
        // Marks the banner slot as filled, so the page's ad request yields a view that the last
        // assertion can find.
        AdSettings.filledSlots += "app_news_banner"
        val page = x5Page("$pageUrl?adname=app_news_banner")
        // The URL already has a query, so goindex=true is joined with "&":
        // "…/news?adname=app_news_banner" loads as "…&goindex=true".
        assertEquals("$pageUrl?adname=app_news_banner&goindex=true", shadowOf(web(page)).lastLoadedUrl)
        onMain {
            assertEquals(View.VISIBLE, page.requireView().findViewById<View>(R.id.toolbar).visibility)
            assertEquals("资讯", page.requireView().findViewById<TextView>(R.id.name_toolbar).text.toString())
        }
        // After loading, the app calls the page's startMusic handler.
        pageCalled(web(page), "startMusic")
        assertTrue(runUntil { AdSettings.views.any { it.slot == "app_news_banner" } })
    }

    @Test
    fun backAsksThePageLeavesOnZeroAndStopsTheMusic() {
        val page = x5Page()
        val web = web(page)
        // Back is not handled by the activity directly: it first reaches the page as a clickBack
        // message.
        onMain { AdPresenter.currentActivity()!!.onBackPressed() }
        val ask = lastMessage(web)!!
        assertEquals("clickBack", ask.getString("handlerName"))
        // Answering "0" to clickBack lets the page close, so the app returns to /app/index. On
        // leaving, the page's stopMusic is called.
        PageBridge.answer(web, ask, "0")
        assertTrue(runUntil { AdPresenter.currentLocation() == "/app/index" })
        pageCalled(web, "stopMusic")
    }

    @Test
    fun setValueAndValueGetUseThePreferences() {
        val page = x5Page()
        val web = web(page)
        // a message that is not JSON is dropped, and the bridge still answers the next one
        onMain { x5(page).notice("not json") }
        // setValue answers "1" and writes the value into configPreferences under the given key.
        // valueGet then reads the same preference back.
        assertEquals("1", call(web, "setValue", json("key" to "news_note", "value" to "read")))
        assertEquals("read", configPreferences(app).getString("news_note", null))
        assertEquals("read", call(web, "valueGet", json("key" to "news_note")))
    }

    @Test
    fun loginChecksOfATourist() {
        val web = web(x5Page())
        // A tourist answers false to both checks, and checkLoginForLogin also opens the login
        // screen.
        assertEquals(false, call(web, "checkLogin"))
        assertEquals(false, call(web, "checkLoginForLogin", json("from" to "news")))
        assertTrue(runUntil { AdPresenter.currentLocation() == "/module_mine/index/login" })
    }

    @Test
    fun rewardDialogsShow() {
        val page = x5Page()
        // Most dialog handlers answer the string "1", but showDialog answers the number 1, so the
        // two are compared with different types.
        assertEquals("1", call(web(page), "signInShowDialog", json("coin" to 50, "type" to 1)))
        assertTrue(dialogShown(page, "checkIn"))
        assertEquals("1", call(web(page), "signInShowDialog2", json("coin" to 10)))
        assertEquals(1, call(web(page), "showDialog", json("coin" to 88, "type" to 2, "buttonText" to "翻倍")))
        assertTrue(dialogShown(page, "exchange"))
        assertEquals("1", call(web(page), "showNewComerDialog"))
        // A negative coin amount still shows a dialog, tagged "shoesGame".
        assertEquals("1", call(web(page), "showLotteryFailDialog", json("coin" to -30)))
        assertTrue(dialogShown(page, "shoesGame"))
    }

    @Test
    fun aShoesRewardIsClearedOnceWhileThePageIsOpen() {
        x5Page()
        var cleared = 0
        // Counts only null values, that is, each time the reward is cleared.
        val count = Observer<ShoesRewardEntity?> { if (it == null) cleared++ }
        onMain { ShoesReawrdLiveData.observeForever(count) }
        try {
            // Sets a reward while the page is open over the walk tab. Both of them observe it and
            // clear it.
            onMain { ShoesReawrdLiveData.value = ShoesRewardEntity(success = false) }
            // A plain sleep gives the main looper time to deliver the clears. With the 1..2 range
            // it allows one clear from each screen, but not a clear set off by another clear.
            Thread.sleep(1000)
            // the page and the walk tab below it each clear the reward; a clear must not clear again
            assertTrue("cleared $cleared times", onMain { cleared } in 1..2)
        } finally {
            // ShoesReawrdLiveData is a single object for the whole process, so the observer is
            // removed even when the assertion fails. Otherwise it would count in later tests.
            onMain { ShoesReawrdLiveData.removeObserver(count) }
        }
    }

    @Test
    fun adDialogsShowOrCallBack() {
        val page = x5Page()
        // The answer is compared as text, so the check holds whatever type the handler returns.
        assertEquals("1", call(web(page), "showNormalAdDialog", json("coin" to 20, "type" to 1, "callBack" to "done")).toString())
        assertTrue(dialogShown(page, "normalad"))
        // The handler's answer is not awaited. What is checked is that it calls the page handler
        // named by callBack ("renderDone").
        send(web(page), "showCustomerRenderAdDialog", json("coin" to 5, "type" to 0, "callBack" to "renderDone", "dialogAdName" to "app_x"))
        pageCalled(web(page), "renderDone")
    }

    @Test
    fun rewardedVideosAndInterstitialCallThePageBack() {
        val web = web(x5Page())
        // Fills every slot the handlers below ask for. Without a filled slot no ad view is
        // recorded and reward would time out.
        AdSettings.filledSlots += listOf("app_game_video", "app_jingcai_video2", "app_normal_video", "app_task_video2", "app_chaping")
        // Waits for the slot's ad view to appear and reports the latest one as rewarded, which
        // makes the app call the page back.
        fun reward(slot: String) {
            assertTrue(runUntil { AdSettings.views.any { it.slot == slot } })
            onMain { AdSettings.views.last { it.slot == slot }.reportRewarded() }
        }
        assertEquals("1", call(web, "showGameAdVedio", json("type" to 1)))
        reward("app_game_video")
        pageCalled(web, "gameReviveCallback")
        assertEquals("1", call(web, "showGuessDialog"))
        reward("app_jingcai_video2")
        pageCalled(web, "guessAdCallback")
        assertEquals("1", call(web, "showNormalAdVideo", json("callBack" to "videoDone", "video_pos" to "app_normal_video")))
        reward("app_normal_video")
        pageCalled(web, "videoDone")
        assertEquals("1", call(web, "videoAd", json("taskId" to 7)))
        reward("app_task_video2")
        // The taskId sent with videoAd (7) comes back as what videoAdCallback is passed.
        assertEquals(7, pageCalled(web, "videoAdCallback"))
        assertEquals("1", call(web, "signInVideoAd"))
        // signInVideoAd uses the same slot as videoAd, so the wait is for a second app_task_video2
        // view rather than for any.
        assertTrue(runUntil { AdSettings.views.count { it.slot == "app_task_video2" } == 2 })
        onMain { AdSettings.views.last { it.slot == "app_task_video2" }.reportRewarded() }
        pageCalled(web, "signInVideoAdCallback")
        assertEquals("1", call(web, "showChaPingAd", json("callBack" to "chapingDone", "chaPingAdName" to "app_chaping")))
        assertTrue(runUntil { AdSettings.views.any { it.slot == "app_chaping" } })
        // The interstitial calls back when it is closed, not when it is rewarded.
        onMain { AdSettings.views.last { it.slot == "app_chaping" }.reportClosed() }
        pageCalled(web, "chapingDone")
    }

    @Test
    fun navigationHandlersOpenTheirTargets() {
        val page = x5Page()
        val web = web(page)
        send(web, "jumpBrowser", json("url" to "https://example.org/a"))
        // jumpBrowser leaves the app with an ACTION_VIEW intent for the given URL.
        assertTrue(runUntil { nextStarted()?.let { it.action == Intent.ACTION_VIEW && it.dataString == "https://example.org/a" } == true })
        assertEquals("1", call(web, "jumpWebView", json("url" to "https://example.org/long")))
        assertEquals("1", call(web, "pushUri", json("url" to "https://example.org/uri")))
        val before = onMain { shadowOf(web).reloadInvocations }
        assertEquals("1", call(web, "refreshAndClear"))
        // refreshAndClear reloads the web core at least once, as the rising reload count shows.
        assertTrue(onMain { shadowOf(web).reloadInvocations } > before)
        // A route path in pushUrl opens that in-app screen, here /module_task/page, with the
        // coupon URL as its parameter.
        send(web, "pushUrl", json("url" to "/module_task/page?url=${H5Urls.h5BaseUrl}/coupon"))
        assertTrue(runUntil { AdPresenter.currentLocation().startsWith("/module_task/page") })
        onMain { AdPresenter.back() }
        // Back from the opened screen must return to the same page instance, not a new one.
        assertTrue(runUntil { AdPresenter.currentFragment() === page })
        // A relative URL given to goWebViewPage opens a WebViewPageFragment.
        send(web, "goWebViewPage", json("url" to "/invite"))
        assertTrue(runUntil { (AdPresenter.currentFragment() as? WebViewPageFragment)?.view != null })
        onMain { AdPresenter.back() }
        assertTrue(runUntil { AdPresenter.currentFragment() === page })
        send(web, "goBack")
        assertTrue(runUntil { AdPresenter.currentLocation() == "/app/index" })
        // the page's last calls, as it closes: to the task tab, whose page is asked to update
        val main = AdPresenter.getService("/main/service") as service.OnBottomNavigationSelected
        send(web, "showTaskTab")
        // Gives the task tab's web view only while that tab is added and visible; otherwise it is
        // null.
        val taskWeb = { main.getFragment("/module_task/index")?.takeIf { it.isAdded && !it.isHidden }?.view?.findViewById<WebView>(R.id.webview) }
        assertTrue(runUntil { taskWeb()?.let { shadowOf(it).lastLoadedUrl } != null })
        // refreshTaskPage makes the app call updateTask on the task tab's page, not on the X5
        // page.
        send(web, "refreshTaskPage")
        pageCalled(onMain { taskWeb()!! }, "updateTask")
    }

    @Test
    fun pushUrlOfAMainTabReturnsToTheMainScreenOnThatTab() {
        // A main-tab route in pushUrl does not open a new page. It returns to /app/index with that
        // tab shown.
        send(web(x5Page()), "pushUrl", json("url" to "/module_task/index"))
        val main = AdPresenter.getService("/main/service") as service.OnBottomNavigationSelected
        assertTrue(runUntil { AdPresenter.currentLocation() == "/app/index" && main.getFragment("/module_task/index")?.let { it.isAdded && !it.isHidden } == true })
    }

    @Test
    fun deviceInfoClipboardPermissionAndReports() {
        // The phone-state permission is denied before launch, yet getEquipmentInformation still
        // answers with platform and udi.
        onMain { shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE) }
        val web = web(x5Page())
        val info = JSONObject(call(web, "getEquipmentInformation") as String)
        assertEquals("android", info.getString("platform"))
        assertEquals(configs.Constants.udi, info.getString("udi"))
        assertEquals("1", call(web, "copyText", json("text" to "RW1")))
        val clip = onMain { (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip }
        assertEquals("RW1", clip!!.getItemAt(0).text.toString())
        // Denied again right before requestPermissions, so the permission is still missing when
        // the page asks for it. The request must then name exactly that permission.
        onMain { shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE) }
        assertEquals("1", call(web, "requestPermissions"))
        assertEquals(Manifest.permission.READ_PHONE_STATE, onMain { shadowOf(AdPresenter.currentActivity()).lastRequestedPermission }.requestedPermissions.single())
        assertEquals("1", call(web, "sspEvent", json("act" to "show", "name" to "ssp", "strategy_id" to 3)))
        // events go up in batches of 30
        repeat(30) { send(web, "bigDataOnEvent", json("en" to "zz_c", "en_sub" to "news_click", "kv_value" to "a,$it")) }
        // The upload is awaited for up to 20 instead of the default wait.
        assertTrue(runUntil(20) { ApiServer.reportBatches.any { it.contains("news_click") } })
    }

    @Test
    fun gameResultsComeFromTheServer() {
        val page = x5Page()
        // A won game makes the app post /plane/win and then show the "shoesGame" dialog.
        assertEquals("1", call(web(page), "showGameAdDialog", json("isSuccess" to true, "level" to 2, "energy" to "5")))
        assertTrue(runUntil { ApiServer.requests("/plane/win").isNotEmpty() })
        assertTrue(dialogShown(page, "shoesGame"))
        assertEquals("1", call(web(page), "showJumpAdDialog", json("level" to 3, "callBack" to "jumpDone")))
        assertTrue(runUntil { ApiServer.requests("/jump/win").isNotEmpty() })
        // fankuaiWin answers with the server's reply as JSON text; errorCode 0 is checked.
        val win = call(web(page), "fankuaiWin", json("level" to 4)) as String
        assertEquals(0, JSONObject(win).getInt("errorCode"))
        call(web(page), "fankuaiAdView", json("level" to 4))
        // The level passed to fankuaiAdView reaches the server as the text "4".
        assertEquals("4", ApiServer.requests("/fankuai/ad_view").single().params["level"])
        // Counts /coin/info requests so far, so that updateCoin can be shown to add one more.
        val coins = ApiServer.requests("/coin/info").size
        assertEquals("1", call(web(page), "updateCoin"))
        assertTrue(runUntil { ApiServer.requests("/coin/info").size > coins })
    }

    @Test
    fun remindersGoToTheCalendar() {
        // The calendar permissions are granted at launch, so taskNotify can write events.
        val web = web(x5Page(pageUrl, Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR))
        assertEquals("1", call(web, "taskNotify"))
        // Keeps only inserts into the events table and takes their values, skipping any other
        // calendar URIs.
        val events = { calendar.inserts.filter { it.first.toString().startsWith(CalendarContract.Events.CONTENT_URI.toString()) }.map { it.second } }
        // Turns each event's DTSTART into a local hour and minute pair, for example (8, 30).
        val times = events().map { Calendar.getInstance().apply { timeInMillis = it.getAsLong(CalendarContract.Events.DTSTART) } }
            .map { it[Calendar.HOUR_OF_DAY] to it[Calendar.MINUTE] }
        // taskNotify writes seven events at 8:30 and one at 15:30.
        assertEquals(7, times.count { it == 8 to 30 })
        assertEquals(1, times.count { it == 15 to 30 })
        assertEquals("1", call(web, "redBoxRainNotify", json("f" to "明日", "f1" to "20:00:00")))
        assertTrue(events().any { it.getAsString(CalendarContract.Events.TITLE).contains("红包雨") })
    }

    @Test
    fun shareAppletDownloadPhoneWidgetAndSound() {
        // CALL_PHONE is granted at launch, so callPhone can start its intent; it carries "tel:"
        // plus the number.
        val web = web(x5Page(pageUrl, Manifest.permission.CALL_PHONE))
        onMain { configs.Constants.setInviteCode("RW7") }
        assertEquals("1", call(web, "shareTextToWx"))
        assertTrue(runUntil { ApiServer.requests("/shareQrcode/getData").isNotEmpty() })
        assertEquals("1", call(web, "newShareTextToWx", json("url" to "https://example.org/s", "title" to "t")))
        // evokeApplet answers by calling openAutoDownloadSuccess with the id it was given ("9").
        send(web, "evokeApplet", json("id" to "9", "appId" to "gh_x", "path" to "/p"))
        assertEquals("9", pageCalled(web, "openAutoDownloadSuccess"))
        // The APK URL points at the test server's api.root, so the download shows up as a
        // /img/app.png request.
        send(web, "downloadAPK", json("url" to "${System.getProperty("api.root")}img/app.png?type=1&package=com.example.game"))
        assertTrue(runUntil { ApiServer.requests("/img/app.png").isNotEmpty() })
        assertEquals("1", call(web, "callPhone", json("phone" to "4001234567")))
        assertEquals("tel:4001234567", nextStarted()!!.dataString)
        send(web, "setWidgetToHome")
        // Adding the widget finishes the task with id 43 on the server.
        assertTrue(runUntil { ApiServer.requests("/bddTask/finishTask").any { it.params["id"] == "43" } })
        send(web, "bindWx", "1")
        // WeChat is not installed under Robolectric, so bindWx only shows a toast.
        assertTrue(runUntil { ShadowToast.getTextOfLatestToast() == "您还未安装微信客户端" })
        send(web, "soundEffect")
        val vibrator = app.getSystemService(Context.VIBRATOR_SERVICE) as android.os.Vibrator
        // soundEffect vibrates for 300 ms.
        assertTrue(runUntil { shadowOf(vibrator).milliseconds == 300L })
    }
}
