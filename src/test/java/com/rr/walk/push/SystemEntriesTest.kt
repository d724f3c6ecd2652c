/*
 * Drives each outside entry the system can start into the app and checks what follows: a
 * notification broadcast and its tap, a server notification tapped after the app has closed, a
 * push payload and client id, a placed widget and its click, an APK download through its install,
 * and the page's pay handler. Every test runs against ApiServer, which is started once for the
 * class, and asserts on the requests it recorded and the coins its users hold. After each test,
 * tearDown closes the app and resets ApiServer, AdSettings and the receiver's static url, so no
 * test sees another's route, filled ad slot or request log. Main-thread work goes through onMain,
 * and waiting goes through runUntil, because the looper runs in instrumentation mode.
 */
package com.rr.walk.push

import android.app.NotificationManager
import android.appwidget.AppWidgetManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.net.Uri
import ads.core.AdSettings
import apiserver.ApiServer
import app.AppStartTest
import app.AppStartTest.Companion.onMain
import app.AppStartTest.Companion.runUntil
import app.AppStartTest.Companion.texts
import app.SystemNotifyReceiver
import app.mine.support.PayBridge
import com.base.common.BaseApplication
import com.igexin.sdk.message.GTTransmitMessage
import com.rr.walk.MainActivity
import com.rr.walk.R
import com.rr.walk.component.WidgetProvider
import com.rr.walk.push.getui.GetuiIntentService
import component.NormalAdDialog
import configs.Constants
import configs.configPreferences
import data.CalendarEntity
import data.SysNotifyEntity
import lib.base.common.router.AdPresenter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode
import repository.WeatherRepository
import utils.download.DownloadEntrance
import wendu.webviewjavascriptbridge.WVJBWebView
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Date

/**
 * What the system starts, each from its entry: a notification broadcast and its tap, a
 * push payload, a widget update and click, an install broadcast, and the page's pay call.
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
class SystemEntriesTest {
    /**
     * Runs once before any test of the class, so every test shares one server and relies on
     * tearDown to reset it.
     */
    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() = AppStartTest.startServer()
    }

    @After
    fun tearDown() {
        AppStartTest.closeApp()
        ApiServer.reset()
        AdSettings.reset()
        // The receiver keeps the last tapped route in a static field; clearing it keeps one test's
        // route out of the next test's url assertion.
        SystemNotifyReceiver.url = ""
    }

    private val app get() = BaseApplication.app
    /**
     * Throws if the property is unset; every image and APK URL built below hangs off this root.
     */
    private val root get() = System.getProperty("api.root")!!
    private val prefs get() = configPreferences(app)

    /**
     * Returns null when nothing was started since the last poll; each call removes the intent it
     * returns from Robolectric's queue.
     */
    private fun nextStarted(): Intent? = onMain { shadowOf(app).nextStartedActivity }

    /**
     * Polls until an activity start is queued and keeps that intent; the poll consumes it, so the
     * same start is never returned twice.
     */
    private fun waitStarted(): Intent {
        var intent: Intent? = null
        runUntil { shadowOf(app).nextStartedActivity?.also { intent = it } != null }
        return intent!!
    }

    @Test
    fun aNotificationTapReportsTheClickAndOpensMainWithItsRoute() {
        // The arguments come out as id 7, show_id 3, ad type 2 and coin 5, as the read_notify and
        // url assertions below show.
        val entity = SysNotifyEntity(7, 3, 2, 5, "${root}img/notify.png", "/module_task/page?url=x")
        onMain {
            // The entity travels as Gson JSON in the extra, so the receiver parses the same shape
            // the app would send.
            app.sendBroadcast(Intent(app, SystemNotifyReceiver::class.java)
                .putExtra("notifyId", 7).putExtra("entity", Constants.getGson().toJson(entity)))
        }
        val manager = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // The receiver posts under 39321, and the tap below fetches the notification by that same
        // id.
        assertTrue(runUntil { manager.getNotification(39321) != null })
        onMain { manager.getNotification(39321).contentIntent.send() }
        // The tap reports the click to read_notify and starts MainActivity; the report is checked
        // before the start is consumed.
        assertTrue(runUntil { ApiServer.requests("/sys_notify/read_notify").isNotEmpty() })
        val sent = ApiServer.requests("/sys_notify/read_notify").last().params
        assertEquals("7", sent["id"])
        assertEquals("3", sent["show_id"])
        assertEquals(MainActivity::class.java.name, waitStarted().component?.className)
        // The route is extended with the entity's fields, each appended after the existing url=x
        // as an _int query parameter: coin 5, ad type 2, id 7 and show id 3.
        assertEquals("/module_task/page?url=x&coin_int=5&adtype_int=2&notify_id_int=7&notify_show_id_int=3",
            SystemNotifyReceiver.url)
    }

    /** Posts the server's one notification from the app's start, closes the app, taps it and starts the app as the tap does. */
    private fun tapTheServersNotification(id: Int, adType: Int, coin: Int, route: String) {
        ApiServer.newcomerClaimed = true
        // The notification list is filled before launch, so the app finds it in what the server
        // returns during its start.
        ApiServer.notifications += mapOf("id" to id, "show_id" to 4, "ad_type" to adType, "coin" to coin,
            "background_img" to "${root}img/notify.png", "h5_url" to route)
        AppStartTest.launchToMain()
        val manager = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        assertTrue(runUntil { manager.getNotification(39321) != null })
        // The main screen looks for a tapped route one second after it resumes, on a timer that outlives it;
        // a tap within that second would be taken by the screen being closed, so the user taps later.
        Thread.sleep(1_200)
        // tapped once the app is closed (Robolectric would also hand the tap to the receiver that the open app registers)
        AppStartTest.closeApp()
        // Clearing the queue drops the starts left over from the launch, so waitStarted below
        // returns the tap's own intent.
        onMain { shadowOf(app).clearNextStartedActivities(); manager.getNotification(39321).contentIntent.send() }
        // Relaunches with the intent the tap produced, as the system would.
        AppStartTest.launch(waitStarted())
        // The route is taken only after the main screen's one-second check, so this wait is given
        // a longer limit.
        assertTrue(runUntil(30) { AdPresenter.currentLocation() == route })
    }

    @Test
    fun theServersNotificationIsPostedFromTheStartAndPaysItsOwnCoins() {
        // With ad type 1 the coins are paid through the confirm dialog rather than through a
        // video.
        tapTheServersNotification(8, 1, 135, "/module_mine/index/record")
        assertTrue(runUntil { NormalAdDialog.getInstance().view != null })
        // The sum runs over all users, so the check does not depend on which account the start
        // created.
        val coins = ApiServer.users.values.sumOf { it.coin }
        onMain { NormalAdDialog.getInstance().requireView().findViewById<android.view.View>(R.id.btn_confirm).performClick() }
        // the dialog's confirm asks for the doubled reward
        assertTrue(runUntil { ApiServer.users.values.sumOf { it.coin } == coins + 135 * 2 })
    }

    @Test
    fun aTappedNotificationWithAVideoRewardPaysAfterTheVideo() {
        // Ad type 3 plays a video in this slot; the slot is filled before the start so that a view
        // for it appears.
        AdSettings.filledSlots += "app_notice_video"
        tapTheServersNotification(17, 3, 88, "/module_mine/index/help")
        assertTrue(runUntil { AdSettings.views.any { it.slot == "app_notice_video" } })
        val coins = ApiServer.users.values.sumOf { it.coin }
        // Reporting the reward and then closing the view is what a finished video does; the coins
        // are paid only after that.
        onMain { AdSettings.views.first { it.slot == "app_notice_video" }.apply { reportRewarded(); destroy() } }
        assertTrue(runUntil { ApiServer.users.values.sumOf { it.coin } == coins + 88 })
        // A single reward request with is_double 0: the 88 coins are paid once, not doubled.
        assertEquals("0", ApiServer.requests("/sys_notify/reward").single().params["is_double"])
        assertTrue(runUntil { NormalAdDialog.getInstance().view?.let { texts(it) }.orEmpty().any { "88" in it } })
    }

    @Test
    fun aPushPayloadOpensItsRouteAndTheClientIdIsUploaded() {
        // The service is built directly rather than started by the SDK, so messages are fed to its
        // callbacks by hand.
        val service = onMain { Robolectric.buildService(GetuiIntentService::class.java).create().get() }
        fun payload(text: String) = GTTransmitMessage().apply { payload = text.toByteArray() }

        // A payload with jumpUri starts MainActivity carrying that route in the push extra, and it
        // sets the source to push.
        onMain { service.onReceiveMessageData(service, payload("""{"jumpUri":"/module_task/page?url=a"}""")) }
        val jump = nextStarted()!!
        assertEquals(MainActivity::class.java.name, jump.component?.className)
        assertEquals("/module_task/page?url=a", jump.getStringExtra("push"))
        assertEquals("push", Constants.source)

        // An empty payload still opens MainActivity, but with no route.
        onMain { service.onReceiveMessageData(service, payload("")) }
        val home = nextStarted()!!
        assertEquals(MainActivity::class.java.name, home.component?.className)
        assertNull(home.getStringExtra("push"))

        // Called outside onMain; the id is stored under GETUI_CID and also sent in a cid_upload
        // request.
        service.onReceiveClientId(service, "cid-1")
        assertEquals("cid-1", prefs.getString("GETUI_CID", ""))
        assertTrue(runUntil { ApiServer.requests("/push/cid_upload").any { it.params["getui_cid"] == "cid-1" } })
    }

    @Test
    fun theWidgetShowsWhatTheAppStoredAndItsActivityClickOpensMain() {
        // Fills the hourly and daily weather prefs that the widget reads; the wait confirms that
        // both keys exist.
        WeatherRepository.getDayHourData("北京")
        assertTrue(runUntil { prefs.contains("weather_hour_24") && prefs.contains("weather_day_15") })
        val calendar = CalendarEntity(
            listOf(CalendarEntity.IconConf("${root}img/a.png", "/module_task/page?url=act1", "天天领红包", "去领取"),
                CalendarEntity.IconConf("${root}img/b.png", "/module_task/page?url=act2", "幸运转盘", "去抽奖")),
            CalendarEntity.YellowCalendar("出行", "动土"))
        // commit rather than apply, so the values are written before the widget is created and
        // reads them.
        prefs.edit().putLong("StepSum", 1234).putString("location_info", "101010100#北京")
            .putString("__calendar__", Constants.getGson().toJson(calendar)).putInt("__calendar_index__", 0).commit()

        val widgets = shadowOf(AppWidgetManager.getInstance(app))
        // createWidget runs the provider's update, so the views are filled from the prefs written
        // above.
        val id = onMain { widgets.createWidget(WidgetProvider::class.java, R.layout.app_widget_layout) }
        val shown = onMain { texts(widgets.getViewFor(id)) }
        // The expected hour temperature rises until 14 and falls after it, with integer division:
        // at 10 it is 18 + 10/2 = 23°, and at 20 it is 18 + (28 - 20)/2 = 22°.
        val h = SimpleDateFormat("HH").format(Date()).toInt()
        val hourTemp = "${18 + (if (h < 14) h else 28 - h) / 2}°"  // the stand-in's forecast for this hour
        listOf(hourTemp, "1234", "0.74公里", "北京", "出行", "动土", "天天领红包", "去领取").forEach {
            assertTrue("$it in $shown", it in shown)
        }
        // The lunar date's text changes from day to day, so only its prefix is checked.
        assertTrue(shown.toString(), shown.any { it.startsWith("农历 ") })

        // a tap on the activity row of the placed widget
        onMain { widgets.getViewFor(id).findViewById<android.view.View>(R.id.widget_activity_layout).performClick() }
        // The row opens the stored calendar's entry at index 0, and the stored index then moves on
        // to 1.
        val open = waitStarted()
        assertEquals(MainActivity::class.java.name, open.component?.className)
        assertEquals("/module_task/page?url=act1", open.getStringExtra("push"))
        assertTrue(runUntil { prefs.getInt("__calendar_index__", 0) == 1 })

        // the first widget placed finishes task 43
        onMain {
            // ACTION_APPWIDGET_ENABLED is the broadcast the system sends when the first instance
            // of a widget is placed.
            app.sendBroadcast(Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setClass(app, WidgetProvider::class.java))
        }
        assertTrue(runUntil { ApiServer.requests("/bddTask/finishTask").any { it.params["id"] == "43" } })
    }

    @Test
    fun aDownloadedApkKeepsItsAttributionUntilInstalledAndThenWakesIt() {
        val pkg = "com.demo.game"
        val wake = "demo://open?from=walk"
        // The wake link is URL-encoded inside parameter a so that its own query survives; package
        // sets the prefix of the prefs keys checked below.
        val url = "${root}apk/game.apk?type=1&package=$pkg&from=lele&a=${URLEncoder.encode(wake, "UTF-8")}&campaignId=9"
        onMain { DownloadEntrance().downloadAPK(app, "LinkAd", url, "LinkAd", "ssp1", 5) }
        // The attribution is kept in prefs keyed by package, so it persists until the install
        // broadcast clears it.
        assertTrue(runUntil { prefs.getString("$pkg|DOWNLOAD_APK_PACKAGE", "") == pkg })
        assertEquals("LinkAd", prefs.getString("$pkg|DOWNLOAD_APK_FROM", ""))
        // The APK is requested exactly once.
        assertEquals(ApiServer.requests("/apk/game.apk").size, 1)
        // The finished download starts the installer with the APK MIME type.
        assertEquals("application/vnd.android.package-archive", waitStarted().type)

        onMain {
            // The package is installed in the shadow package manager first, so it exists when the
            // added broadcast arrives.
            shadowOf(app.packageManager).installPackage(PackageInfo().apply { packageName = pkg })
            app.sendBroadcast(Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:$pkg")))
        }
        val woken = waitStarted()
        // The install wakes the game with the decoded link taken from parameter a.
        assertEquals(wake, woken.dataString)
        // Once the package is woken, both its download and activity keys are removed.
        assertTrue(runUntil { !prefs.contains("$pkg|DOWNLOAD_APK_PACKAGE") && !prefs.contains("$pkg|ACTIVITY_APK_PACKAGE") })
    }

    @Test
    fun thePagesPayCallAsksTheServerForAWeChatOrder() {
        // Only the pay handler is registered, on a bare web view with no page loaded.
        val web = onMain { WVJBWebView(app).also { PayBridge.register(it) } }
        // The message has the shape that page script posts: a handler name, data and a callback
        // id.
        onMain { web.notice("""{"handlerName":"payByWX","data":{"type":"vip_30"},"callbackId":"cb1"}""") }
        assertTrue(runUntil { ApiServer.requests("/user/pay").any { it.params["money_type"] == "vip_30" } })
    }
}
