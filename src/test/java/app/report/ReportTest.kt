/*
 * Tests event reporting end to end. Each test launches MainActivity in @Before and destroys it in
 * @After before resetting the server. batches, events and event parse the uploads that ApiServer
 * decoded into JSON, so the assertions can check the common fields, the batch size and order,
 * retries after a failed upload, page statistics and the heartbeat. All waits poll with runUntil,
 * because the upload and report code runs on the main thread and other threads.
 */
package app.report

import android.os.Looper
import apiserver.ApiServer
import app.AppStartTest
import app.AppStartTest.Companion.onMain
import app.AppStartTest.Companion.runUntil
import app.sdk.EventReporter
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.rr.walk.MainActivity
import com.umeng.analytics.MobclickAgent
import lib.base.common.router.AdPresenter
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.LooperMode
import java.time.Duration

/**
 * Event reporting: the app's reports reach the API stand-in's /report/event, where
 * ApiServer decrypts each upload into reportBatches ({common fields, "et": [events]}).
 */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
class ReportTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() {
            AppStartTest.startServer()
            // Reset once here because the Application's start event may already be queued. After
            // that, each test resets on teardown.
            ApiServer.reset()
        }
    }

    /** The Application, which sends the start event, is made before this runs: the server is reset after each test instead. */
    private lateinit var controller: ActivityController<MainActivity>

    @Before
    fun start() {
        // MobclickAgent.reported is cleared, so the page-statistics test sees only records from
        // this launch.
        MobclickAgent.reported.clear()
        controller = AppStartTest.launch()
    }

    /** The main thread outlives the test: the activity goes, so its views post nothing into the next test. */
    @After
    fun resetServer() {
        // Destroyed on the main thread before the reset, so views from this test post nothing into
        // the next test's requests.
        onMain { controller.pause().stop().destroy() }
        ApiServer.reset()
    }

    private fun batches(): List<JsonObject> = ApiServer.reportBatches.map { JsonParser.parseString(it).asJsonObject }
    private fun events(): List<JsonObject> = batches().flatMap { b -> b.getAsJsonArray("et").map { it.asJsonObject } }
    /**
     * The first event matching both names across all batches, or null when none has arrived.
     */
    private fun event(en: String, subEn: String) = events().firstOrNull { it["en"].asString == en && it["sub_en"].asString == subEn }

    @Test
    fun initSendsTheStartEventWithTheAppsFields() {
        // The start event is named "on" with sub-name "i".
        assertTrue(runUntil { event("on", "i") != null })
        val batch = batches().first { b -> b.getAsJsonArray("et").any { it.asJsonObject["sub_en"].asString == "i" } }
        // The common fields are asserted on the batch that carried the start event, not on any
        // batch.
        assertEquals("1", batch["ap"].asString)
        assertEquals("app", batch["apy"].asString)
        assertEquals("0", event("on", "i")!!.getAsJsonObject("kv")["p1"].asString)
    }

    @Test
    fun eventsGoUpInBatchesOf30AndAFailedBatchGoesWithTheNext() {
        assertTrue(runUntil { event("on", "i") != null })
        // The main screen stores its own events (the preloaded task tab's zz_s): once it is up, they go first.
        assertTrue(runUntil(30) { AdPresenter.currentLocation() == "/app/index" })
        Thread.sleep(1000)
        // The one-second sleep lets the main screen store its events, and triggerUpload then sends
        // them. The counting below starts from an empty queue.
        onMain { ReportManager.getInstance(ReportManager.appContext, ReportManager.config, ReportManager.userInfo).triggerUpload() }
        // 29 events stay queued: half a second later none of them has been uploaded.
        onMain { (1..29).forEach { EventReporter.reportNr("t_s", "$it") } }
        Thread.sleep(500)
        assertTrue(events().none { it["en"].asString == "nr" })
        onMain { EventReporter.reportNr("t_s", "30") }
        // The 30th event fills the batch, which goes up with exactly 30 events in order "1" to
        // "30".
        assertTrue(runUntil { batches().any { b -> b.getAsJsonArray("et").size() == 30 } })
        val first = batches().first { it.getAsJsonArray("et").size() == 30 }
        assertEquals((1..30).map { "$it" }, first.getAsJsonArray("et").map { it.asJsonObject.getAsJsonObject("kv")["p1"].asString })

        // the next 30 fail to go up; one more event sends them again
        ApiServer.failNext("/report/event")
        onMain { (31..60).forEach { EventReporter.reportNr("t_s", "$it") } }
        // The uploads are polled until the failed attempt has reached the server. The extra half
        // second makes sure the next check doesn't race it.
        assertTrue(runUntil { ApiServer.requests("/report/event").size >= 3 })
        Thread.sleep(500)
        // The failed upload isn't among the decoded batches, so only the first 30-event batch
        // exists.
        assertEquals(1, batches().count { it.getAsJsonArray("et").size() == 30 })
        onMain { EventReporter.reportNr("t_s", "61") }
        // Event 61 sends the queued 31 to 60 again as a batch of exactly 30, so event 61 isn't
        // part of it.
        assertTrue(runUntil { batches().count { it.getAsJsonArray("et").size() == 30 } == 2 })
        val second = batches().filter { it.getAsJsonArray("et").size() == 30 }[1]
        assertEquals((31..60).map { "$it" }, second.getAsJsonArray("et").map { it.asJsonObject.getAsJsonObject("kv")["p1"].asString })
    }

    @Test
    fun pagesGoToUmengsPageStatistics() {
        // The start page's record is only written once the route leaves the splash.
        assertTrue(runUntil { AdPresenter.currentLocation() != "/app/splash" })
        assertTrue(runUntil { "page_end:startup_home_page" in MobclickAgent.reported })
        val start = MobclickAgent.reported.lastIndexOf("page_start:startup_home_page")
        // The last start of the page comes before its last end. That is, the page was entered and
        // then left, in that order.
        assertTrue(start >= 0 && start < MobclickAgent.reported.lastIndexOf("page_end:startup_home_page"))
        // The page mode the app sets must be LEGACY_MANUAL.
        assertEquals(MobclickAgent.PageMode.LEGACY_MANUAL, MobclickAgent.pageMode)
    }

    @Test
    fun heartbeatEvery30MinutesReportsTheTimeSinceStart() {
        assertTrue(runUntil { event("on", "i") != null })
        // In this looper mode the main looper's clock only moves when told, so each idleFor jumps
        // it 30 minutes ahead.
        val main = shadowOf(Looper.getMainLooper())
        var beat: JsonObject? = null
        // Up to four 30-minute steps, each followed by 3 seconds of polling for an "on"/"a" event.
        // beat stays null if none arrives, and the !! below then fails the test.
        for (i in 1..4) {
            main.idleFor(Duration.ofMinutes(30))
            if (runUntil(3) { event("on", "a") != null }) {
                beat = event("on", "a")
                break
            }
        }
        val kv = beat!!.getAsJsonObject("kv")
        assertEquals("4", kv["p1"].asString)
        // p5 is 30 × 60 × 1000 = 1800000 ms, the heartbeat interval.
        assertEquals("1800000", kv["p5"].asString)
        assertTrue(kv["p3"].asString.toLong() >= 0)
    }
}
