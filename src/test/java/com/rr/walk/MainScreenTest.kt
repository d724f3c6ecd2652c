/*
 * Tests MainActivity's main page in Robolectric, with ApiServer answering its calls and
 * AMapLocationClient's static fields recording location starts. startMain stores the agreement
 * flag, grants permissions and launches through AppStartTest.launch. It then waits for a route and
 * for MainFragment's view. The helpers read fragments and dialogs on the main thread. Each test
 * resets the server and location state before it runs and destroys its activity after it ends.
 */
package com.rr.walk

import android.Manifest
import android.app.Application
import android.content.Intent
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import org.robolectric.RuntimeEnvironment
import apiserver.ApiServer
import app.AppStartTest
import app.AppStartTest.Companion.onMain
import app.AppStartTest.Companion.runUntil
import app.SystemNotifyReceiver
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.rr.walk.component.MainFragment
import configs.configPreferences
import lib.base.common.router.AdPresenter
import navigation.PageRouter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration
import service.OnBottomNavigationSelected

/** The main screen that the start lands on, each job from the app's start. */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
class MainScreenTest {
    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() = AppStartTest.startServer()

        private val permissions = AppStartTest.startPermissions
    }

    /**
     * Read on each use rather than stored, since each test gets its own Application.
     */
    private val app: Application get() = RuntimeEnvironment.getApplication()
    private var controller: ActivityController<MainActivity>? = null

    @Before
    fun reset() {
        ApiServer.reset()
        // No fix is set and the start count is zeroed, so every test sees only its own location
        // starts.
        AMapLocationClient.position = null
        AMapLocationClient.starts = 0
    }

    /** Closes the activity as the system does, which releases the main page's dialog pool. */
    @After
    fun close() {
        // Null-safe, because a test that failed before startMain has no controller.
        onMain { controller?.pause()?.stop()?.destroy() }
    }

    /** Starts the app (agreed and permitted unless told otherwise) and waits for its main screen. */
    private fun startMain(agreed: Boolean = true, intent: Intent? = null, at: String = "/app/index"): MainActivity {
        onMain {
            // When agreed is false the flag is stored as false and no permission is granted, so
            // the agreement dialog appears.
            configPreferences(app).edit().putBoolean("isShowedUserAgreement", agreed).commit()
            if (agreed) shadowOf(app).grantPermissions(*permissions)
        }
        // The default intent names MainActivity explicitly, like a launcher start.
        val activity = AppStartTest.launch(intent ?: Intent(app, MainActivity::class.java)).also { controller = it }.get()
        // The test waits both for the route and for MainFragment's view, since tabs and dialogs
        // need the view.
        assertTrue(runUntil(30) { AdPresenter.currentLocation() == at && main()?.view != null })
        return activity
    }

    /**
     * Null before any activity exists; the cast fails if the current activity isn't MainActivity.
     */
    private fun main() = AdPresenter.currentActivity()?.let { a ->
        (a as MainActivity).supportFragmentManager.fragments.firstOrNull { it is MainFragment } as? MainFragment
    }

    private fun nav() = main()!!.requireView().findViewById<BottomNavigationView>(R.id.bottom_navigation)
    /**
     * Titles of the visible menu items in menu order, so hidden items drop out of the comparison.
     */
    private fun visibleTabs() = nav().menu.let { m -> (0 until m.size()).map { m.getItem(it) }.filter { it.isVisible }.map { it.title.toString() } }
    private fun dialog(manager: FragmentManager, tag: String) = manager.findFragmentByTag(tag) as? DialogFragment
    /**
     * The check waits until the Dialog is actually showing, not merely added under its tag.
     */
    private fun shown(manager: () -> FragmentManager, tag: String) =
        runUntil { dialog(manager(), tag)?.dialog?.isShowing == true }
    /**
     * Fails with the !! when the dialog isn't there.
     */
    private fun click(d: DialogFragment?, id: Int) = onMain { d!!.requireView().findViewById<View>(id).performClick() }
    /** Lets the main looper's clock run on (it moves only when told under Robolectric). */
    private fun passTime(seconds: Long) = ShadowSystemClock.advanceBy(Duration.ofSeconds(seconds))
    /**
     * For dialogs that the activity shows rather than the main fragment.
     */
    private fun activityFm() = (AdPresenter.currentActivity() as MainActivity).supportFragmentManager

    @Test
    fun tabsComeFromTheNavConfigAndSelect() {
        // The config mixes known tabs, a path that has no page, and a path that carries a query
        // string.
        ApiServer.navTabs = listOf(mapOf("name" to "走路", "path" to "/module_walk/index"),
            mapOf("name" to "我的", "path" to "/module_mine/index"), mapOf("name" to "未知", "path" to "/module_none/index"),
            mapOf("name" to "任务", "path" to "/module_task/index?url=x"))
        startMain()
        // The expected tabs are those whose path, cut at "?", makes a fragment. So
        // "/module_task/index?url=x" is looked up as "/module_task/index", and a path with no page
        // is expected to be left out.
        val built = ApiServer.navTabs!!.filter { onMain { AdPresenter.createFragment((it["path"] as String).substringBefore("?")) } != null }
        // The visible tabs must match the expected tabs one for one, in the same order.
        assertTrue(runUntil { visibleTabs() == built.map { it["name"] } })
        assertTrue(built.any { it["path"] == "/module_mine/index" })
        val service = onMain { AdPresenter.getService("/main/service") } as OnBottomNavigationSelected
        val mine = onMain { service.getFragment("/module_mine/index") }!!
        onMain { service.selectTab("/module_mine/index") }
        assertTrue(runUntil { mine.isAdded && !mine.isHidden })
        // The selected menu item sits at the same position as the Mine tab in the expected list.
        assertEquals(built.indexOfFirst { it["path"] == "/module_mine/index" }, onMain { nav().menu.let { m -> (0 until m.size()).indexOfFirst { m.getItem(it).itemId == nav().selectedItemId } } })
        // Selecting the tab also records its page name as the router's current page.
        assertEquals((mine as com.base.common.TabFragment).pageName(), PageRouter.currentPage)
    }

    @Test
    fun agreementDeclineThenAgreeAsksPermissionsAndGoesOn() {
        // With protocol_dialog_close set to 0, the agreement dialog is shown with that option
        // turned off.
        ApiServer.protectConfig["protocol_dialog_close"] = 0
        val activity = startMain(agreed = false)
        assertTrue(shown(::activityFm, "agreementdialog"))
        val agreement = dialog(activityFm(), "agreementdialog")
        // The user-agreement link opens a page whose url argument ends in /eula.html, and the
        // agreement dialog hides meanwhile.
        click(agreement, R.id.tv_user_agreement)
        assertTrue(runUntil { AdPresenter.currentLocation() == "/module_mine/index/secrets" })
        assertTrue(onMain { AdPresenter.currentFragment()?.arguments?.getString("url")?.endsWith("/eula.html") == true })
        assertTrue(onMain { !agreement!!.dialog!!.isShowing })
        onMain { AdPresenter.back() }
        // Going back shows the agreement dialog again.
        assertTrue(runUntil { agreement!!.dialog!!.isShowing })
        click(agreement, R.id.tv_not_agree)
        assertTrue(shown(::activityFm, "unAgree"))
        // Declining opens a second dialog, and its check button leads back to the agreement.
        click(dialog(activityFm(), "unAgree"), R.id.tvCheck)
        assertTrue(runUntil { agreement!!.dialog!!.isShowing })
        click(agreement, R.id.tv_agree)
        assertTrue(onMain { configPreferences(app).getBoolean("isShowedUserAgreement", false) })
        val asked = onMain { shadowOf(activity).lastRequestedPermission }
        // Agreeing asks for exactly the start permissions, in the same order.
        assertEquals(permissions.toList(), asked.requestedPermissions.toList())
        // Nothing reaches /widget/info until the permission result arrives.
        assertEquals(0, ApiServer.requests("/widget/info").size)
        onMain {
            shadowOf(app).grantPermissions(*permissions)
            // IntArray(size) is all zeros, which equals PERMISSION_GRANTED for each permission.
            activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, IntArray(permissions.size))
        }
        // After the result, the widget info is requested and location starts exactly once.
        assertTrue(runUntil { ApiServer.requests("/widget/info").isNotEmpty() && AMapLocationClient.starts == 1 })
    }

    @Test
    fun backShowsTheDialogThenASecondBackWithin5sGoesHome() {
        val activity = startMain()
        // The newcomer dialog is closed first, so the back dialog isn't waiting behind it.
        AppStartTest.closeNewcomer()
        onMain { activity.onBackPressed() }
        assertTrue(shown({ main()!!.childFragmentManager }, "back"))
        click(dialog(main()!!.childFragmentManager, "back"), R.id.tvBackStay)
        // Tapping stay removes the back dialog from the fragment manager.
        assertTrue(runUntil { dialog(main()!!.childFragmentManager, "back") == null })
        // Cleared so the next check sees only what the second back starts.
        onMain { shadowOf(app).clearNextStartedActivities() }
        onMain { activity.onBackPressed() }
        assertEquals(null, onMain { shadowOf(activity).nextStartedActivity })
        // The second back starts nothing and only shows the toast.
        assertEquals("再按一次退出程序", onMain { org.robolectric.shadows.ShadowToast.getTextOfLatestToast() })
        // The clock isn't advanced between the presses, so this third back falls inside the
        // 5-second window and starts the home screen.
        onMain { activity.onBackPressed() }
        val home = onMain { shadowOf(activity).nextStartedActivity }
        assertEquals(Intent.ACTION_MAIN, home.action)
        assertTrue(home.hasCategory(Intent.CATEGORY_HOME))
        // Going home leaves the app's own route unchanged.
        assertEquals("/app/index", onMain { AdPresenter.currentLocation() })
    }

    @Test
    fun deepLinksOpenTheirRouteOrTabWithTheCoinReward() {
        // The push extra in the launch intent opens its route at start.
        startMain(intent = Intent(app, MainActivity::class.java).putExtra("push", "/module_mine/index/setting"), at = "/module_mine/index/setting")
        onMain { AdPresenter.back() }
        onMain { LiveEventBus.get("PUSHGO", Intent::class.java).post(Intent().putExtra("push", "/module_mine/index/message")) }
        // The main looper's clock moves on a second before the route is checked.
        passTime(1)
        assertTrue(runUntil { AdPresenter.currentLocation() == "/module_mine/index/message" })
        // A PUSHGO event without a push extra navigates nowhere.
        onMain { LiveEventBus.get("PUSHGO", Intent::class.java).post(Intent()) }
        onMain { AdPresenter.back() }
        AppStartTest.closeNewcomer()
        // a tapped notification left its url, and the main page resumes
        onMain {
            // The query carries the reward: coin_int=50 becomes the dialog's 50 coins, and
            // notify_id_int=7 and notify_show_id_int=9 become the reward request's id and show_id.
            SystemNotifyReceiver.url = "/module_mine/index/record?coin_int=50&adtype_int=1&notify_id_int=7&notify_show_id_int=9"
            // onResume is called directly, standing for the page returning to the foreground.
            main()!!.onResume()
        }
        // The route opens without its query, and the stored url is cleared so that a later resume
        // doesn't open it again.
        assertTrue(runUntil { AdPresenter.currentLocation() == "/module_mine/index/record" && SystemNotifyReceiver.url.isEmpty() })
        assertTrue(shown(::activityFm, "normalad"))
        val coinDialog = dialog(activityFm(), "normalad")
        assertEquals("恭喜获得50金币", onMain { coinDialog!!.requireView().findViewById<android.widget.TextView>(R.id.txt_coin).text.toString() })
        click(coinDialog, R.id.btn_confirm)
        // Confirming the dialog sends the reward request with id 7 and show_id 9.
        assertTrue(runUntil { ApiServer.requests("/sys_notify/reward").any { it.params["id"] == "7" && it.params["show_id"] == "9" } })
    }

    @Test
    fun locationFixStoresTheCityForTheWidgetAtMostEvery30Minutes() {
        // The fix is set before start, so the first location start receives it.
        AMapLocationClient.position = AMapLocation(113.93, 22.52, "深圳市", "南山区")
        startMain()
        // The stored value has two parts joined by "#", and the widget reads the part after it.
        assertTrue(runUntil { configPreferences(app).getString("location_info", "") == "101280604#南山" })
        // what the widget shows as its location
        assertEquals("南山", onMain { configs.Constants.getLocation().split("#")[1] })
        assertEquals(1, AMapLocationClient.starts)
        // A permission result delivered again with a grant (0) doesn't start location a second
        // time, because the clock hasn't moved 30 minutes.
        onMain { main()!!.onRequestPermissionsResult(200, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), intArrayOf(0)) }
        assertEquals(1, AMapLocationClient.starts)
    }

    @Test
    fun firstLoadSavesShareTypePromptsTheWidgetAndOpensLoginOnTheEvent() {
        startMain()
        // The first load stores SHARE_TYPE as 1.
        assertTrue(runUntil { configPreferences(app).getInt("SHARE_TYPE", -1) == 1 })
        // The widget tip is shown once and recorded by storing first_widget_tips as false.
        assertTrue(runUntil { !configPreferences(app).getBoolean("first_widget_tips", true) })
        // The main looper's clock moves two seconds before the login event is posted.
        passTime(2)
        onMain { LiveEventBus.get("login", Boolean::class.java).post(true) }
        // A login event carrying true opens the login page.
        assertTrue(runUntil { AdPresenter.currentLocation() == "/module_mine/index/login" })
    }
}
