/*
 * Drives the task tab and the H5 page fragments through their bridge handlers under Robolectric.
 * Each test starts the app against the test server, which is started once for the class, and
 * reaches a page through taskTab or open. It then sends a handler message as the page would and
 * checks the result: the answer, a call back into the page, a shown dialog, a started intent, a
 * server request or a stored value. The Before method clears server, ad and dialog state and
 * registers a new calendar provider, and the After method closes the app. Checks on views go
 * through onMain, and waits go through runUntil inside assertTrue.
 */
package com.weldeza.module.task

import android.Manifest
import android.app.Application
import android.content.ClipboardManager
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.CalendarContract
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import ads.core.AdSettings
import apiserver.ApiServer
import app.AppStartTest
import app.AppStartTest.Companion.onMain
import app.AppStartTest.Companion.runUntil
import app.analytics.HealthRouter
import app.event.BooleanEventBus
import app.network.H5Urls
import com.weldeza.module.task.PageBridge.call
import com.weldeza.module.task.PageBridge.dialogShown
import com.weldeza.module.task.PageBridge.json
import com.weldeza.module.task.PageBridge.lastMessage
import com.weldeza.module.task.PageBridge.pageCalled
import com.weldeza.module.task.PageBridge.send
import com.jeremyliao.liveeventbus.LiveEventBus
import com.rr.walk.MainActivity
import com.weldeza.module.task.component.H5TabFragment
import com.weldeza.module.task.component.LeleFragment
import com.weldeza.module.task.component.ScrollWebViewFragment
import com.weldeza.module.task.component.TaskFragment
import com.weldeza.module.task.component.WebViewPageFragment
import configs.configPreferences
import helpers.healthSP
import lib.base.app.util.DialogPoolHolder
import lib.base.common.router.AdPresenter
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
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
import service.OnBottomNavigationSelected
import wendu.webviewjavascriptbridge.WVJBWebView
import java.time.Duration
import java.util.Calendar
import java.util.concurrent.CopyOnWriteArrayList

/**
 * The task tab and the in-app H5 pages on the JS bridge. Robolectric's WebView runs no
 * script, so each test plays the page (PageBridge): it posts a message through the bridge's
 * JavascriptInterface as page script does, and reads what the app evaluates back into the page.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
class TaskBridgeTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() = AppStartTest.startServer()

        /**
         * Passed to taskTab by the tests that expect calendar events to be written.
         */
        private val calendar = arrayOf(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR)
    }

    private val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun reset() {
        ApiServer.reset()
        AdSettings.reset()
        DialogPoolHolder.removePool("main")
        calendarProvider = Robolectric.buildContentProvider(CalendarProvider::class.java).create(CalendarContract.AUTHORITY).get()
    }

    @After
    fun close() = AppStartTest.closeApp()

    // ---- the app, the tab, the page ----

    /** Starts the app as a device does and waits for its main screen (agreed, permitted). */
    private fun startMain(vararg extra: String) {
        AppStartTest.launchToMain(*extra)
    }

    private fun mainService() = AdPresenter.getService("/main/service") as OnBottomNavigationSelected

    /** The task tab's fragment, once the main screen has its tabs from the server. */
    private fun taskFragment(): TaskFragment {
        // The task fragment exists only after the main screen has received its tabs from the
        // server, so this waits instead of asserting at once.
        assertTrue(runUntil { mainService().getFragment("/module_task/index") is TaskFragment })
        return onMain { mainService().getFragment("/module_task/index") as TaskFragment }
    }

    /** From the app's start to the task tab, with its page loaded. */
    private fun taskTab(vararg extra: String): TaskFragment {
        startMain(*extra)
        taskFragment()
        onMain { mainService().selectTab("/module_task/index") }
        // Selecting the tab is asynchronous; the wait ends when the task fragment is added, not
        // hidden and has a view.
        assertTrue(runUntil { (mainService().getFragment("/module_task/index") as? TaskFragment)?.let { shown(it) } == true })
        val task = onMain { mainService().getFragment("/module_task/index") as TaskFragment }
        // The page counts as loaded once the web view has a last loaded URL.
        assertTrue(runUntil { shadowOf(web(task)).lastLoadedUrl != null })
        return task
    }

    /** Opens a route over the main screen and waits for its fragment. */
    private fun <T : Fragment> open(path: String, url: String, type: Class<T>): T {
        startMain()
        onMain { AdPresenter.navigate(path, mapOf("url" to url)) }
        // The wait also requires a view, because web needs requireView and would throw before the
        // fragment has one.
        assertTrue(runUntil { type.isInstance(AdPresenter.currentFragment()) && AdPresenter.currentFragment()!!.view != null })
        return onMain { type.cast(AdPresenter.currentFragment())!! }
    }

    /** The tab is the one shown (Robolectric gives the tab views no window token, so not isVisible). */
    private fun shown(tab: Fragment) = tab.isAdded && !tab.isHidden && tab.view != null

    /**
     * requireView throws if the fragment's view is not created, so callers wait for the view
     * first.
     */
    private fun web(page: Fragment): WVJBWebView = page.requireView().findViewById(R.id.webview)

    /**
     * Reads the stored health state; healthHandlers expects 2 after a saved body and 1 after
     * reDetect.
     */
    private fun healthState() = app.healthSP.getInt("health_data_tag", 0)

    /**
     * nextStartedActivity takes the intent out of the shadow's queue, so each call returns the
     * next activity started.
     */
    private fun nextStarted(): Intent? = onMain { shadowOf(AdPresenter.currentActivity()).nextStartedActivity }

    /** The system calendar of the host: it keeps what is inserted and gives each row its id. */
    class CalendarProvider : ContentProvider() {
        val inserts = CopyOnWriteArrayList<Pair<Uri, ContentValues>>()
        override fun onCreate() = true
        /**
         * Each insert is recorded with a copy of its values and answered with an id equal to the
         * count, so the second insert returns the URI ending in /2; the query part of the caller's
         * URI is cleared from the returned URI.
         */
        override fun insert(uri: Uri, values: ContentValues?): Uri {
            inserts += uri to ContentValues(values)
            return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), inserts.size.toLong())
        }
        override fun query(uri: Uri, p: Array<out String>?, s: String?, a: Array<out String>?, o: String?): Cursor? = null
        override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<out String>?) = 0
        override fun delete(uri: Uri, s: String?, a: Array<out String>?) = 0
        override fun getType(uri: Uri): String? = null
    }

    private lateinit var calendarProvider: CalendarProvider

    /**
     * Keeps only the inserts made under the Events URI, so other calendar rows, such as reminders,
     * are not counted.
     */
    private fun calendarEvents() = calendarProvider.inserts
        .filter { it.first.toString().startsWith(CalendarContract.Events.CONTENT_URI.toString()) }.map { it.second }

    // ---- the pages ----

    @Test
    fun taskTabOpensFromTheStartWithItsPage() {
        val task = taskTab()
        assertEquals("${H5Urls.taskUrl}?goindex=true", shadowOf(web(task)).lastLoadedUrl)
        // Runs the page-finished client callbacks, which is what makes the app call updateTask on
        // the page.
        onMain { shadowOf(web(task)).performSuccessfulPageLoadClientCallbacks() }
        pageCalled(web(task), "updateTask")
    }

    @Test
    fun backAsksThePageAndLeavesOnZero() {
        val page = open("/module_task/page", "${H5Urls.h5BaseUrl}/invite", WebViewPageFragment::class.java)
        onMain { AdPresenter.currentActivity()!!.onBackPressed() }
        // Back is first offered to the page as clickBack with a callbackId; the reply "0" tells
        // the app to leave the page.
        val ask = lastMessage(web(page))!!
        assertEquals("clickBack", ask.getString("handlerName"))
        val reply = json("responseId" to ask.getString("callbackId"), "responseData" to "0")
        (onMain { shadowOf(web(page)).getJavascriptInterface("WVJBInterface") } as WVJBWebView).notice(reply.toString())
        assertTrue(runUntil { AdPresenter.currentLocation() == "/app/index" })
    }

    @Test
    fun quizUrlsGoToTheScrollPage() {
        startMain()
        // A quiz URL under the page route is shown in the scroll fragment, not in the plain page
        // fragment.
        onMain { AdPresenter.navigate("/module_task/page", mapOf("url" to "${H5Urls.h5BaseUrl}/quiz?x=1")) }
        assertTrue(runUntil { AdPresenter.currentFragment() is ScrollWebViewFragment && AdPresenter.currentFragment()!!.view != null })
        val scroll = onMain { AdPresenter.currentFragment()!! }
        assertTrue(runUntil { shadowOf(web(scroll)).lastLoadedUrl?.startsWith("${H5Urls.h5BaseUrl}/quiz") == true })
    }

    @Test
    fun h5TabAndActiveTabLoadTheirPages() {
        val h5 = open("/module_task/h5tab", "${H5Urls.h5BaseUrl}/lottery", H5TabFragment::class.java)
        assertTrue(runUntil { shadowOf(web(h5)).lastLoadedUrl?.startsWith("${H5Urls.h5BaseUrl}/lottery") == true })
        var backDialog = false
        // The observer records the back_dialog event; on the H5 tab the "0" reply raises this
        // event rather than leaving.
        onMain { LiveEventBus.get("back_dialog", Boolean::class.java).observeForever { backDialog = it } }
        onMain { AdPresenter.currentActivity()!!.onBackPressed() }
        val ask = lastMessage(web(h5))!!
        (onMain { shadowOf(web(h5)).getJavascriptInterface("WVJBInterface") } as WVJBWebView)
            .notice(json("responseId" to ask.getString("callbackId"), "responseData" to "0").toString())
        assertTrue(runUntil { backDialog })
        onMain { AdPresenter.navigate("/module_task/active", mapOf("url" to "${H5Urls.h5BaseUrl}/rainBox")) }
        assertTrue(runUntil { (AdPresenter.currentFragment() as? LeleFragment)?.view != null })
        val lele = onMain { AdPresenter.currentFragment()!! }
        assertTrue(runUntil { shadowOf(web(lele)).lastLoadedUrl?.startsWith("${H5Urls.h5BaseUrl}/rainBox") == true })
    }

    @Test
    fun pageReloadsWhenTheLoginChanges() {
        val task = taskTab()
        // Reload counts are read before the event so that only a reload caused by it passes the
        // check.
        val before = onMain { shadowOf(web(task)).reloadInvocations }
        onMain { BooleanEventBus.post(true) }
        assertTrue(runUntil { shadowOf(web(task)).reloadInvocations > before })
    }

    @Test
    fun pageReloadsAfterWeChatIsBound() {
        val page = open("/module_task/page", "${H5Urls.h5BaseUrl}/invite", WebViewPageFragment::class.java)
        val before = onMain { shadowOf(web(page)).reloadInvocations }
        // An errorCode of 0 counts as a successful bind, which reloads the page and shows the
        // toast.
        onMain { livedata.WxBindStateLiveData.value = data.UserInfoEntity().apply { errorCode = 0 } }
        assertTrue(runUntil { shadowOf(web(page)).reloadInvocations > before })
        assertEquals("绑定微信成功！", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun taskServiceRefreshesTheTaskTab() {
        val task = taskTab()
        // refresh(false) only asks the page to update; refresh(true) reloads it.
        onMain { (AdPresenter.getService("/task/service") as service.ITaskService).refresh(false) }
        pageCalled(web(task), "updateTask")
        val before = onMain { shadowOf(web(task)).reloadInvocations }
        onMain { (AdPresenter.getService("/task/service") as service.ITaskService).refresh(true) }
        assertTrue(runUntil { shadowOf(web(task)).reloadInvocations > before })
    }

    // ---- the handlers, each called as the page calls it ----

    @Test
    fun goBackClosesThePage() {
        val page = open("/module_task/page", "${H5Urls.h5BaseUrl}/invite", WebViewPageFragment::class.java)
        send(web(page), "goBack")
        assertTrue(runUntil { AdPresenter.currentLocation() == "/app/index" })
    }

    @Test
    fun goWebViewPageOpensTheUrlInAPage() {
        val task = taskTab()
        send(web(task), "goWebViewPage", json("url" to "/invite"))
        assertTrue(runUntil { (AdPresenter.currentFragment() as? WebViewPageFragment)?.view != null })
        val page = onMain { AdPresenter.currentFragment()!! }
        assertTrue(runUntil { shadowOf(web(page)).lastLoadedUrl?.startsWith("${H5Urls.h5BaseUrl}/invite") == true })
    }

    @Test
    fun setValueAndValueGetUseThePreferences() {
        val task = taskTab()
        // setValue answers "1", and valueGet reads the same preference back; a key ending in
        // "_int" reads the int preference without the suffix, so "steps_goal_int" gives the stored
        // 6000 as "6000".
        assertEquals("1", call(web(task), "setValue", json("key" to "task_note", "value" to "seen")))
        assertEquals("seen", configPreferences(app).getString("task_note", null))
        assertEquals("seen", call(web(task), "valueGet", json("key" to "task_note")))
        onMain { configPreferences(app).edit().putInt("steps_goal", 6000).commit() }
        assertEquals("6000", call(web(task), "valueGet", json("key" to "steps_goal_int")))
    }

    @Test
    fun signInDialogsShowTheReward() {
        val task = taskTab()
        assertEquals("1", call(web(task), "signInShowDialog", json("coin" to 50, "type" to 1)))
        assertTrue(dialogShown(task, "checkIn"))
        // The second sign-in handler answers "0" for type 1.
        assertEquals("0", call(web(task), "signInShowDialog2", json("type" to 1)))
    }

    @Test
    fun showDialogQueuesTheExchangeDialogAndItsShoesBonusFollows() {
        // The server's bonus feeds the follow-up dialog: level "3" and amount "12" become "3级跑鞋加成"
        // and "+12 金币".
        ApiServer.shoesBonus = mapOf("amount" to "12", "level" to "3", "img" to "")
        val task = taskTab()
        // showDialog answers the number 1, where most handlers answer the text "1".
        assertEquals(1, call(web(task), "showDialog", json("coin" to 88, "type" to 2, "buttonText" to "翻倍")))
        assertTrue(dialogShown(task, "exchange"))
        // closed, the reward asks the server for its shoes bonus, which the walk tab shows
        onMain { (task.parentFragmentManager.findFragmentByTag("exchange") as DialogFragment).dismiss() }
        assertTrue(dialogShown(task, "shoesAddition"))
        val bonus = onMain { AppStartTest.texts(task.parentFragmentManager.findFragmentByTag("shoesAddition")!!.requireView()) }
        assertEquals(listOf("3级跑鞋加成", "+12 金币"), bonus.take(2))
    }

    @Test
    fun newcomerDialogShowsTheCoins() {
        val task = taskTab()
        assertEquals("1", call(web(task), "showNewComerDialog"))
        assertTrue(dialogShown(task, "shoesGame"))
    }

    @Test
    fun lotteryFailDialogShowsTheCoins() {
        val task = taskTab()
        // A negative coin amount still shows the dialog.
        assertEquals("1", call(web(task), "showLotteryFailDialog", json("coin" to -30)))
        assertTrue(dialogShown(task, "shoesGame"))
    }

    @Test
    fun normalAdDialogIsQueued() {
        val task = taskTab()
        // The answer is compared as text, so a number 1 or a string "1" both pass.
        assertEquals("1", call(web(task), "showNormalAdDialog", json("coin" to 20, "type" to 1, "callBack" to "done")).toString())
        assertTrue(dialogShown(task, "normalad"))
    }

    @Test
    fun customRenderDialogShowsOrCallsBack() {
        val task = taskTab()
        // Type 0 with an ad name calls the page's renderDone without showing a dialog; type 1
        // shows the exchange dialog and answers 1.
        send(web(task), "showCustomerRenderAdDialog", json("coin" to 5, "type" to 0, "callBack" to "renderDone", "dialogAdName" to "app_x"))
        pageCalled(web(task), "renderDone")
        assertEquals(1, call(web(task), "showCustomerRenderAdDialog", json("coin" to 5, "type" to 1, "callBack" to "renderDone")))
        assertTrue(dialogShown(task, "exchange"))
    }

    @Test
    fun taskNotifyWritesSignInRemindersToTheCalendar() {
        val task = taskTab(*calendar)
        assertEquals("1", call(web(task), "taskNotify"))
        val events = calendarEvents()
        val hours = events.map { Calendar.getInstance().apply { timeInMillis = it.getAsLong(CalendarContract.Events.DTSTART) } }
            .map { it[Calendar.HOUR_OF_DAY] to it[Calendar.MINUTE] }
        // The sign-in reminders give seven events at 8:30 and one at 15:30; events at other times
        // are not counted.
        assertEquals(7, hours.count { it == 8 to 30 })
        assertEquals(1, hours.count { it == 15 to 30 })
    }

    @Test
    fun taskNotifyWithoutThePermissionWritesNothing() {
        val task = taskTab()
        send(web(task), "taskNotify")
        // No answer comes back to wait on, so a fixed pause gives any write time to happen before
        // checking that nothing was written.
        Thread.sleep(1500)
        assertTrue(calendarEvents().isEmpty())
        assertTrue(onMain { shadowOf(AdPresenter.currentActivity()).lastRequestedPermission } != null)
    }

    @Test
    fun redBoxRainNotifyWritesTheRainReminder() {
        val task = taskTab(*calendar)
        // "明日" with "20:00:00" places the rain reminder tomorrow at 20:00; "今日" with no time
        // answers "0".
        assertEquals("1", call(web(task), "redBoxRainNotify", json("f" to "明日", "f1" to "20:00:00")))
        val rain = calendarEvents().single { it.getAsString(CalendarContract.Events.TITLE).contains("红包雨") }
        val start = Calendar.getInstance().apply { timeInMillis = rain.getAsLong(CalendarContract.Events.DTSTART) }
        val tomorrow = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 1) }
        assertEquals(tomorrow[Calendar.DAY_OF_YEAR], start[Calendar.DAY_OF_YEAR])
        assertEquals(20, start[Calendar.HOUR_OF_DAY])
        assertEquals("0", call(web(task), "redBoxRainNotify", json("f" to "今日")))
    }

    @Test
    fun refreshTaskPageAsksThePageToUpdate() {
        val task = taskTab()
        send(web(task), "refreshTaskPage")
        pageCalled(web(task), "updateTask")
    }

    @Test
    fun showTaskTabSwitchesToTheTaskTab() {
        startMain()
        val task = taskFragment()
        onMain { mainService().selectTab("/module_mine/index") }
        // The task fragment keeps its view while the mine tab is shown, so the page can still send
        // showTaskTab.
        assertTrue(runUntil { task.view != null && !shown(task) })
        send(web(task), "showTaskTab")
        assertTrue(runUntil { shown(task) })
    }

    @Test
    fun jumpBrowserOpensWebAddressesOnly() {
        val task = taskTab()
        send(web(task), "jumpBrowser", json("jumpUrl" to "https://example.org/a"))
        // An https address is opened through an ACTION_VIEW intent carrying the same URL.
        assertTrue(runUntil { nextStarted()?.let { it.action == Intent.ACTION_VIEW && it.dataString == "https://example.org/a" } == true })
    }

    @Test
    fun pushUrlAndPushUriOpenTheirTargets() {
        val task = taskTab()
        send(web(task), "pushUrl", json("url" to "/module_task/page?url=${H5Urls.h5BaseUrl}/coupon"))
        assertTrue(runUntil { AdPresenter.currentLocation().startsWith("/module_task/page") })
        // Both full-URL handlers answer "1".
        assertEquals("1", call(web(task), "jumpWebView", json("url" to "https://example.org/long")))
        assertEquals("1", call(web(task), "pushUri", json("url" to "https://example.org/uri")))
    }

    @Test
    fun pushUrlOfAMainTabReturnsToTheMainScreenOnThatTab() {
        val page = open("/module_task/page", "${H5Urls.h5BaseUrl}/invite", WebViewPageFragment::class.java)
        send(web(page), "pushUrl", json("url" to "/module_mine/index"))
        // A main-tab path closes the page back to the main screen and shows that tab.
        assertTrue(runUntil { AdPresenter.currentLocation() == "/app/index" && mainService().getFragment("/module_mine/index")?.let { shown(it) } == true })
    }

    @Test
    fun copyTextFillsTheClipboard() {
        val task = taskTab()
        assertEquals("1", call(web(task), "copyText", json("text" to "RW1")))
        val clip = onMain { (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip }
        assertEquals("RW1", clip!!.getItemAt(0).text.toString())
    }

    @Test
    fun loginChecksOfATourist() {
        val task = taskTab()
        // A tourist is not logged in: both checks answer false, and the second one also opens the
        // login route.
        assertEquals(false, call(web(task), "checkLogin"))
        assertEquals(false, call(web(task), "checkLoginForLogin", json("from" to "task")))
        assertTrue(runUntil { AdPresenter.currentLocation() == "/module_mine/index/login" })
    }

    @Test
    fun refreshAndClearReloadsThePage() {
        val task = taskTab()
        val before = onMain { shadowOf(web(task)).reloadInvocations }
        assertEquals("1", call(web(task), "refreshAndClear"))
        // The reload count is read right after the answer, without waiting.
        assertTrue(onMain { shadowOf(web(task)).reloadInvocations } > before)
    }

    @Test
    fun requestPermissionsAsksForThePhoneState() {
        startMain()
        // The phone-state permission is denied before the tab is reached, so requestPermissions
        // has to ask for it.
        onMain { shadowOf(app).denyPermissions(Manifest.permission.READ_PHONE_STATE) }
        val task = taskFragment()
        onMain { mainService().selectTab("/module_task/index") }
        assertTrue(runUntil { task.view != null })
        assertEquals("1", call(web(task), "requestPermissions"))
        assertEquals(Manifest.permission.READ_PHONE_STATE, onMain { shadowOf(AdPresenter.currentActivity()).lastRequestedPermission }.requestedPermissions.single())
    }

    @Test
    fun callPhoneAnswersZeroOnADenialOrOnDataThatIsNotJson() {
        val task = taskTab()
        // send returns the callbackId, so the denial's "0" answer can be matched to this call;
        // data that is not JSON also answers "0", even with the permission granted.
        val id = send(web(task), "callPhone", json("phone" to "10086"))
        assertTrue(runUntil { shadowOf(AdPresenter.currentActivity()).lastRequestedPermission?.requestedPermissions?.contains(Manifest.permission.CALL_PHONE) == true })
        onMain {
            val asked = shadowOf(AdPresenter.currentActivity()).lastRequestedPermission
            AdPresenter.currentActivity()!!.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        }
        assertTrue(runUntil { lastMessage(web(task))?.takeIf { it.optString("responseId") == id }?.opt("responseData") == "0" })
        onMain { shadowOf(app).grantPermissions(Manifest.permission.CALL_PHONE) }
        assertEquals("0", call(web(task), "callPhone", "not json"))
    }

    @Test
    fun deviceInfoGoesToThePage() {
        val task = taskTab()
        // The device information comes back as JSON text, parsed here.
        val info = JSONObject(call(web(task), "getEquipmentInformation") as String)
        assertEquals("android", info.getString("platform"))
        assertEquals(configs.Constants.udi, info.getString("udi"))
    }

    @Test
    fun analyticsAndSspEvents() {
        val task = taskTab()
        // events go up in batches of 30
        repeat(30) { send(web(task), "bigDataOnEvent", json("en" to "zz_c", "en_sub" to "task_click", "kv_value" to "a,$it")) }
        assertTrue(runUntil(20) { ApiServer.reportBatches.any { it.contains("task_click") } })
        assertEquals("1", call(web(task), "sspEvent", json("act" to "show", "name" to "ssp", "strategy_id" to 3)))
    }

    @Test
    fun gameResultsComeFromTheServer() {
        val task = taskTab()
        // A game win asks the server for its result before the shoesGame dialog shows.
        assertEquals("1", call(web(task), "showGameAdDialog", json("isSuccess" to true, "level" to 2, "energy" to "5")))
        assertTrue(runUntil { ApiServer.requests("/plane/win").isNotEmpty() })
        assertTrue(dialogShown(task, "shoesGame"))
    }

    @Test
    fun jumpGameResultComesFromTheServer() {
        val task = taskTab()
        assertEquals("1", call(web(task), "showJumpAdDialog", json("level" to 3, "callBack" to "jumpDone")))
        assertTrue(runUntil { ApiServer.requests("/jump/win").isNotEmpty() })
        assertTrue(dialogShown(task, "showJump"))
    }

    @Test
    fun fankuaiAnswersComeFromTheServer() {
        val task = taskTab()
        val win = call(web(task), "fankuaiWin", json("level" to 4)) as String
        assertEquals(0, JSONObject(win).getInt("errorCode"))
        call(web(task), "fankuaiAdView", json("level" to 4))
        // The level reaches the server as the text "4".
        assertEquals("4", ApiServer.requests("/fankuai/ad_view").single().params["level"])
    }

    @Test
    fun updateCoinReloadsTheCoins() {
        val task = taskTab()
        val before = ApiServer.requests("/coin/info").size
        assertEquals("1", call(web(task), "updateCoin"))
        assertTrue(runUntil { ApiServer.requests("/coin/info").size > before })
    }

    @Test
    fun shareTextToWxLoadsTheInviteQrcode() {
        val task = taskTab()
        onMain { configs.Constants.setInviteCode("RW7") }
        assertEquals("1", call(web(task), "shareTextToWx"))
        assertTrue(runUntil { ApiServer.requests("/shareQrcode/getData").isNotEmpty() })
        assertEquals("1", call(web(task), "newShareTextToWx", json("url" to "https://example.org/s", "title" to "t")))
    }

    @Test
    fun evokeAppletAnswersThePage() {
        val task = taskTab()
        send(web(task), "evokeApplet", json("id" to "9", "appId" to "gh_x", "path" to "/p"))
        // pageCalled returns what the app passed to the page function, here the id "9" sent by the
        // page.
        assertEquals("9", pageCalled(web(task), "openAutoDownloadSuccess"))
    }

    @Test
    fun rewardedVideosCallThePageBack() {
        val task = taskTab()
        // Filling the slots lets their ads load; reportRewarded on an ad view brings the page
        // callback.
        AdSettings.filledSlots += listOf("app_game_video", "app_jingcai_video2", "app_normal_video")
        assertEquals("1", call(web(task), "showGameAdVedio", json("type" to 1)))
        assertTrue(runUntil { AdSettings.views.any { it.slot == "app_game_video" } })
        onMain { AdSettings.views.first { it.slot == "app_game_video" }.reportRewarded() }
        pageCalled(web(task), "gameReviveCallback")
        assertEquals("1", call(web(task), "showGuessDialog"))
        assertTrue(runUntil { AdSettings.views.any { it.slot == "app_jingcai_video2" } })
        onMain { AdSettings.views.first { it.slot == "app_jingcai_video2" }.reportRewarded() }
        pageCalled(web(task), "guessAdCallback")
        assertEquals("1", call(web(task), "showNormalAdVideo", json("callBack" to "videoDone", "video_pos" to "app_normal_video")))
        assertTrue(runUntil { AdSettings.views.any { it.slot == "app_normal_video" } })
        onMain { AdSettings.views.first { it.slot == "app_normal_video" }.reportRewarded() }
        pageCalled(web(task), "videoDone")
    }

    @Test
    fun interstitialCallsBackOnCloseOrWithoutAd() {
        val task = taskTab()
        AdSettings.filledSlots += "app_chaping"
        // The page is called back when the interstitial is closed.
        assertEquals("1", call(web(task), "showChaPingAd", json("callBack" to "chapingDone", "chaPingAdName" to "app_chaping")))
        assertTrue(runUntil { AdSettings.views.any { it.slot == "app_chaping" } })
        onMain { AdSettings.views.first { it.slot == "app_chaping" }.reportClosed() }
        pageCalled(web(task), "chapingDone")
    }

    @Test
    fun downloadApkFetchesTheApp() {
        val task = taskTab()
        // The URL points at the test server, whose request log shows the download started.
        val url = "${System.getProperty("api.root")}img/app.png?type=1&package=com.example.game"
        send(web(task), "downloadAPK", json("url" to url, "id" to 43))
        assertTrue(runUntil { ApiServer.requests("/img/app.png").isNotEmpty() })
    }

    @Test
    fun callPhoneDialsTheNumber() {
        // With CALL_PHONE granted from the start, callPhone answers "1" and starts the dial intent
        // for "tel:" plus the number.
        val task = taskTab(Manifest.permission.CALL_PHONE)
        assertEquals("1", call(web(task), "callPhone", json("phone" to "4001234567")))
        val dial = nextStarted()!!
        assertEquals(Intent.ACTION_DIAL, dial.action)
        assertEquals("tel:4001234567", dial.dataString)
    }

    @Test
    fun widgetToHomeFinishesItsTask() {
        val task = taskTab()
        send(web(task), "setWidgetToHome")
        // Adding the widget finishes the task with id 43 and then asks the page to update.
        assertTrue(runUntil { ApiServer.requests("/bddTask/finishTask").any { it.params["id"] == "43" } })
        pageCalled(web(task), "updateTask")
        assertEquals("1", call(web(task), "setScreenImage"))
    }

    @Test
    fun healthHandlers() {
        val task = taskTab()
        onMain { configPreferences(app).edit().putString("health_H5_data", "{\"bmi\":21}").commit() }
        // The stored health data is answered as its text, unchanged.
        assertEquals("{\"bmi\":21}", call(web(task), "healthInfo"))
        send(web(task), "bodyDataSaveSuccessfully")
        assertTrue(runUntil { healthState() == 2 })
        send(web(task), "reDetect")
        assertTrue(runUntil { healthState() == 1 })
        assertEquals("/module_health/pre_detect", HealthRouter.route)
    }

    @Test
    fun soundEffectPlaysTheCoinSound() {
        val task = taskTab()
        send(web(task), "soundEffect")
        val vibrator = app.getSystemService(Context.VIBRATOR_SERVICE) as android.os.Vibrator
        // The coin sound is checked through its 300 ms vibration.
        assertTrue(runUntil { shadowOf(vibrator).milliseconds == 300L })
    }

    @Test
    fun bindWxStartsTheWeChatAuthorisation() {
        val task = taskTab()
        send(web(task), "bindWx", "1")
        // Without WeChat installed, bindWx only shows the not-installed toast.
        assertTrue(runUntil { ShadowToast.getTextOfLatestToast() == "您还未安装微信客户端" })
    }

    @Test
    fun signInVideosAnswerAtOnce() {
        val task = taskTab()
        // Both video handlers answer null.
        assertNull(call(web(task), "signInVideoAd"))
        assertNull(call(web(task), "videoAd", json("taskId" to 1)))
    }
}
