/*
 * Runs the mine module against the test ApiServer, starting each test from a cold launch. start
 * waits past the splash until a user id exists, then screens are opened by route through
 * AdPresenter. Views are read on the main thread, and toasts and the server's recorded requests
 * are checked together. Session state is spread across Constants, configPreferences and the Room
 * user table, and the tests check all three. Logins come from three paths: phoneMember calls the
 * repository directly, the phone screen drives its form, and wechatAnswers replays a WeChat auth
 * response into WXEntryActivity.
 */
package com.weldeza.rr.module.mine

import android.Manifest
import android.app.Application
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import apiserver.ApiServer
import app.AppStartTest
import app.AppStartTest.Companion.onMain
import app.AppStartTest.Companion.runUntil
import app.db.user.UserDatabaseHolder
import app.network.H5Urls
import com.rr.walk.MainActivity
import com.rr.walk.wxapi.WXEntryActivity
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.weldeza.module.task.PageBridge
import com.weldeza.rr.module.mine.viewmodel.UserInfoViewModel
import configs.Constants
import configs.configPreferences
import data.UserInfoEntity
import lib.base.app.util.DialogPoolHolder
import lib.base.common.router.AdPresenter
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
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.LooperMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import com.lzy.imagepicker.ui.ImageGridActivity
import wendu.webviewjavascriptbridge.WVJBWebView
import java.io.File
import service.IMineService

/** The mine tab, login, settings and the session, each job from the app's start. */
@RunWith(RobolectricTestRunner::class)
@LooperMode(LooperMode.Mode.INSTRUMENTATION_TEST)
class MineTest {
    /**
     * Runs once for the class, before any test.
     */
    companion object {
        @JvmStatic
        @BeforeClass
        fun startServer() {
            AppStartTest.startServer()
            // Points the wx.api.root property at what ApiServer.start() returns. That is how the
            // test server records the WeChat token exchange later checked at
            // /sns/oauth2/access_token.
            System.setProperty("wx.api.root", ApiServer.start())
        }
    }

    private val app: Application get() = RuntimeEnvironment.getApplication()

    /**
     * Only the server is reset. Dialog queues and the app are reset by the launch in start and by
     * closeApp.
     */
    @Before
    fun reset() = ApiServer.reset()

    @After
    fun close() = AppStartTest.closeApp()

    /** Starts the app and waits until the splash has moved on. */
    private fun start(): MainActivity {
        val activity = AppStartTest.launch().get()
        // Waits up to 30 for a route that is neither of the splash routes nor empty. An empty
        // route means no screen is on top yet.
        assertTrue(runUntil(30) { AdPresenter.currentLocation().let { it != "/app/splash" && it != "/app/splashAd" && it.isNotEmpty() } })
        // A user id of 0 means the tourist login has not finished, so no test begins before it
        // does.
        assertTrue(runUntil { Constants.userId() != 0 })
        return activity
    }

    /**
     * Navigates on the main thread, then returns only once that route is on top with its view.
     */
    private fun open(path: String, params: Map<String, Any?> = emptyMap()) {
        onMain { AdPresenter.navigate(path, params) }
        awaitShown(path)
    }

    /** Waits until the screen of path is on top with its view. */
    private fun awaitShown(path: String) =
        assertTrue(runUntil { AdPresenter.currentLocation() == path && AdPresenter.currentFragment()?.view != null })

    /**
     * Looks the id up in the top fragment's view; it throws if nothing is on top or the view is
     * gone.
     */
    private fun <T : View> view(id: Int): T = AdPresenter.currentFragment()!!.requireView().findViewById(id)
    private fun text(id: Int) = onMain { view<TextView>(id).text.toString() }
    private fun click(id: Int) = onMain { view<View>(id).performClick() }
    private fun dao() = UserDatabaseHolder.getInstance().database.getUserDao()

    /** Waits off the main thread (Room refuses it) until the check holds. */
    private fun offMainUntil(check: () -> Boolean): Boolean {
        // Polls on the test thread every 50 ms for up to 20 s, about 400 checks, and gives false
        // if the check never holds.
        val end = System.currentTimeMillis() + 20_000
        while (System.currentTimeMillis() < end) {
            if (check()) return true
            Thread.sleep(50)
        }
        return false
    }

    /** Signs the started tourist in by phone, as the phone screen does, and returns the server's user. */
    private fun phoneMember(phone: String): ApiServer.User {
        // The code "1234" is accepted by the test server. It logs in the tourist that start
        // created.
        UserInfoViewModel.repository.phoneLogin(phone, "1234")
        assertTrue(runUntil { !Constants.needLogin() })
        // Returns the server's own user object; later changes to it, such as coin, are what the
        // app loads.
        return ApiServer.users.values.first { it.phone == phone }
    }

    /** What WeChat sends back to its entry activity after an auth request. */
    private fun wechatAnswers(code: String, state: String?) {
        // errCode 0 marks a successful auth. The state is what sends the answer either to login
        // (null) or to binding ("wechatBind_1").
        val resp = SendAuth.Resp().apply { this.code = code; this.state = state; errCode = 0 }
        val content = "weixin://sendresp"
        // The intent carries the extras the SDK's entry handling reads, including a checksum the
        // SDK builds from the same content, version and package values, so WXEntryActivity takes
        // it as an answer from WeChat.
        val intent = Intent(app, WXEntryActivity::class.java).putExtras(Bundle().also { resp.toBundle(it) })
            .putExtra("wx_token_key", "com.tencent.mm.openapi.token")
            .putExtra("_mmessage_content", content)
            .putExtra("_mmessage_sdkVersion", 0x27000D00)
            .putExtra("_mmessage_appPackage", "com.tencent.mm")
            .putExtra("_mmessage_checksum", com.tencent.mm.opensdk.channel.a.a.a(content, 0x27000D00, "com.tencent.mm"))
            .putExtra("_wxapi_command_type", 1)
        // Creating the activity is enough for it to receive the response and pass it on to the
        // app.
        onMain { Robolectric.buildActivity(WXEntryActivity::class.java, intent).create() }
    }

    @Test
    fun sessionIsATouristRestoredFromRoomAndUpdatedByTheService() {
        start()
        // No token at start: the splash asks for a tourist login.
        assertEquals(1, ApiServer.requests("/login/temp").size)
        val tourist = dao().getOnlineUser()!!
        assertEquals(0, tourist.member)
        assertEquals(tourist.id, Constants.userId())
        assertTrue(Constants.needLogin())

        val service = AdPresenter.navigation("/mine/service") as IMineService
        // Marks the tourist as member 1 through the service. Room is then updated off the main
        // thread, and needLogin turns false.
        service.updateUserInfo(UserInfoEntity("t", "会员甲", "").apply { id = tourist.id; member = 1; online = 1; inviteCode = "RW1" })
        assertTrue(offMainUntil { dao().getOnlineUser()?.user_name == "会员甲" })
        assertFalse(Constants.needLogin())

        // The saved user comes back from Room when the service starts.
        configPreferences(app).edit().remove("user_id").commit()
        service.init(app)
        assertTrue(runUntil { Constants.userId() == tourist.id })
        assertFalse(Constants.needLogin())
    }

    @Test
    fun mineTabShowsTheMemberWithCoinsInviteCodeAndMenu() {
        start()
        val user = phoneMember("13800138000")
        // Set on the server's user, so the mine tab's load shows 1234 coins and 0.12 of money.
        user.coin = 1234
        // Records the temp-login count, so the sleep below can show the tab's first load made no
        // new one.
        val temps = ApiServer.requests("/login/temp").size
        open("/module_mine/index")
        assertTrue(runUntil { text(R.id.txt_username) == user.name && text(R.id.txt_current_coin) == "1234" })
        assertEquals("0.12", text(R.id.txt_current_money))
        assertEquals("邀请码：${user.inviteCode}", text(R.id.invitation_code))
        assertEquals(View.GONE, onMain { view<View>(R.id.btn_login).visibility })
        // The first load keeps the member signed in.
        Thread.sleep(500)
        assertEquals(temps, ApiServer.requests("/login/temp").size)
        assertFalse(Constants.needLogin())

        click(R.id.btn_copy)
        val clip = onMain { (app.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.toString() }
        assertEquals(user.inviteCode, clip)
        assertEquals("复制成功", ShadowToast.getTextOfLatestToast())

        // Only the rows the RecyclerView has laid out are searched; the settings row must be among
        // them.
        val rows = onMain { view<RecyclerView>(R.id.recycler_mine).let { r -> (0 until r.childCount).map { r.getChildAt(it) } } }
        val settings = rows.first { row -> onMain { row.findViewById<TextView>(R.id.item_title).text.toString() } == "设置" }
        onMain { settings.performClick() }
        assertTrue(runUntil { AdPresenter.currentLocation() == "/module_mine/index/setting" })
    }

    @Test
    fun wechatLoginAnswerArrivesThroughTheEntryActivity() {
        start()
        open("/module_mine/index/login")
        // WeChat is missing under Robolectric, so the button only toasts. The test then delivers
        // the answer itself.
        click(R.id.login_by_wx)
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast())

        wechatAnswers("abc", null)
        assertTrue(runUntil { AdPresenter.currentLocation() != "/module_mine/index/login" })
        // The test server maps the code "abc" to open_id "wxid-abc". That open_id is what the app
        // sends to /login/wx.
        assertEquals("wxid-abc", ApiServer.requests("/login/wx").single().params["open_id"])
        assertTrue(ApiServer.requests("/sns/oauth2/access_token").single().params["code"] == "abc")
        assertFalse(Constants.needLogin())
        assertEquals(1, dao().getOnlineUser()!!.member)
    }

    @Test
    fun phoneLoginChecksTheFormSendsTheCodeAndLogsIn() {
        start()
        // Phone login returns to the screen that was on top before it.
        val before = AdPresenter.currentLocation()
        open("/module_mine/index/phonelogin")
        assertEquals("手机登录", text(R.id.text_title))
        // A 7-digit number is refused on the client with a toast, and no code is sent.
        onMain { view<EditText>(R.id.et_input_phone).setText("1380013") }
        click(R.id.button_send_code)
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast())

        onMain { view<EditText>(R.id.et_input_phone).setText("13900139000") }
        click(R.id.button_send_code)
        assertTrue(runUntil { ApiServer.requests("/check/send_code_check").isNotEmpty() })
        assertEquals("13900139000", ApiServer.requests("/check/send_code_check").single().params["phone"])
        // Once the code is sent, the button counts down and reads "重发(…".
        assertTrue(runUntil { text(R.id.button_send_code).startsWith("重发(") })

        // A 2-digit code is refused in the same way before any login request.
        onMain { view<EditText>(R.id.et_input_safe).setText("12") }
        click(R.id.button_login)
        assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast())
        onMain { view<EditText>(R.id.et_input_safe).setText("1234") }
        click(R.id.button_login)
        assertTrue(runUntil { AdPresenter.currentLocation() == before })
        assertEquals("1234", ApiServer.requests("/login/phone").single().params["code"])
        assertFalse(Constants.needLogin())
    }

    @Test
    fun myCenterShowsProfileBindsWechatAndClosesForATourist() {
        val activity = start()
        val user = phoneMember("13700137000")
        open("/module_mine/index/mycenter")
        // Reads every laid-out row as "title=right text" for simple contains checks.
        val rowTexts = {
            onMain {
                view<RecyclerView>(R.id.recycler_mine).let { r ->
                    (0 until r.childCount).map { r.getChildAt(it).findViewById<TextView>(R.id.item_title).text.toString() + "=" +
                        r.getChildAt(it).findViewById<TextView>(R.id.item_right_text).text.toString() }
                }
            }
        }
        assertTrue(runUntil { rowTexts().contains("微信=未绑定") })
        assertTrue(rowTexts().contains("用户名=${user.name}"))
        assertTrue(rowTexts().contains("我的邀请码=${user.inviteCode}"))

        // The WeChat row is the last laid-out row.
        val wxRow = onMain { view<RecyclerView>(R.id.recycler_mine).let { it.getChildAt(it.childCount - 1) } }
        onMain { wxRow.performClick() }
        assertEquals("您还未安装微信客户端", ShadowToast.getTextOfLatestToast())
        // A WeChat that another account holds: the server's refusal shows and the app runs on.
        ApiServer.users[999] = ApiServer.User(999).apply { wx = "wxid-taken" }
        wechatAnswers("taken", "wechatBind_1")
        // The refusal is shown inside the window rather than as a toast, so the window's texts are
        // searched.
        assertTrue(runUntil { onMain { AppStartTest.texts(activity.window.decorView) }.contains("该微信已绑定其他账号") })
        assertTrue(rowTexts().contains("微信=未绑定"))
        wechatAnswers("bindme", "wechatBind_1")
        assertTrue(runUntil { rowTexts().contains("微信=已绑定") })
        assertEquals("wxid-bindme", user.wx)
        assertEquals("绑定微信成功！", ShadowToast.getTextOfLatestToast())

        // Logging out to a tourist closes mycenter.
        UserInfoViewModel.repository.logOutToTourist()
        assertTrue(runUntil { AdPresenter.currentLocation() != "/module_mine/index/mycenter" })
    }

    @Test
    fun settingsShowCacheQqSwitchesAndLogOut() {
        start()
        phoneMember("13600136000")
        // VIBRATE is granted so the vibrate switch can be toggled.
        onMain { shadowOf(app).grantPermissions(Manifest.permission.VIBRATE) }
        open("/module_mine/index/setting")
        assertTrue(runUntil { text(R.id.qq_text) == ApiServer.contactQQ && text(R.id.number_cache).isNotEmpty() })
        assertEquals(Constants.versionName(), text(R.id.app_version_name))
        assertEquals("退出登录", text(R.id.btn_login))

        val prefs = configPreferences(app)
        // Each switch click flips one preference. Clicking vibrate twice returns it to true.
        onMain { view<Switch>(R.id.checkIn_notification_switch).performClick() }
        assertTrue(prefs.getBoolean("push_open", false))
        onMain { view<Switch>(R.id.ring_switch).performClick() }
        assertFalse(prefs.getBoolean("ring_open", true))
        onMain { view<Switch>(R.id.vibrate_switch).performClick() }
        assertFalse(prefs.getBoolean("vibrate_open", true))
        onMain { view<Switch>(R.id.vibrate_switch).performClick() }
        assertTrue(prefs.getBoolean("vibrate_open", false))

        onMain { view<View>(R.id.qq_text).performLongClick() }
        assertEquals("复制QQ号成功", ShadowToast.getTextOfLatestToast())

        click(R.id.clear_cache)
        // Clearing the cache needs the confirm dialog's positive button; afterwards the size reads
        // "0.00 KB".
        onMain { (ShadowDialog.getLatestDialog() as androidx.appcompat.app.AlertDialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick() }
        assertTrue(runUntil { ShadowToast.getTextOfLatestToast() == "缓存清理完成" })
        assertEquals("0.00 KB", text(R.id.number_cache))

        // For a member this button reads "退出登录" and logs out, so needLogin turns true again.
        click(R.id.btn_login)
        assertTrue(runUntil { AdPresenter.currentLocation() != "/module_mine/index/setting" })
        assertEquals("退出登录成功", ShadowToast.getTextOfLatestToast())
        assertTrue(Constants.needLogin())
    }

    @Test
    fun aboutFromSettingsShowsTheNameAndVersionAndGoesBack() {
        start()
        open("/module_mine/index/setting")
        click(R.id.about_us)
        awaitShown("/module_mine/index/about")
        // The about page's texts are exactly the app name followed by the version, in that order.
        assertEquals(listOf(app.getString(R.string.app_name), Constants.versionName()), onMain { AppStartTest.texts(AdPresenter.currentFragment()!!.requireView()) })
        AppStartTest.tapNavigation(onMain { view<androidx.appcompat.widget.Toolbar>(R.id.toolbar) })
        assertTrue(runUntil { AdPresenter.currentLocation() == "/module_mine/index/setting" })
    }

    @Test
    fun helpShowsFeedbacksAndTheFormSendsAPhotoAndTheText() {
        val activity = start()
        // A stored feedback with a reply, which the problem list must show.
        ApiServer.feedbacks += mapOf("id" to 1, "content" to "步数不准", "contact_way" to "", "url" to "", "reply" to "已修复", "created_at" to "2024-01-01")
        open("/module_mine/index/help")
        assertEquals("帮助与反馈", text(R.id.name_toolbar))
        click(R.id.layout_problem)
        assertTrue(runUntil { AdPresenter.currentFragment()?.view?.let { AppStartTest.texts(it) }.orEmpty().containsAll(listOf("步数不准", "已修复")) })

        click(R.id.name_toolbar)
        awaitShown("/module_mine/index/feedback_send")
        val photo = File.createTempFile("feedback", ".png").apply { writeBytes(byteArrayOf(1, 2, 3)) }
        // Tells the picker activity which file to return as the chosen image.
        ImageGridActivity.nextPick = photo.path
        click(R.id.image)
        onMain { ShadowDialog.getLatestDialog().findViewById<View>(R.id.choose_photo).performClick() }
        onMain {
            // Runs the picker from the intent the app started for a result, then hands its result
            // back to the activity. The app then uploads the file.
            val asked = shadowOf(activity).nextStartedActivityForResult
            val picker = Robolectric.buildActivity(ImageGridActivity::class.java, asked.intent).create().get()
            shadowOf(activity).receiveResult(asked.intent, shadowOf(picker).resultCode, shadowOf(picker).resultIntent)
        }
        assertTrue(runUntil { ApiServer.requests("/upload").isNotEmpty() })
        assertEquals(photo.name, ApiServer.requests("/upload").single().params["file"])

        onMain { view<EditText>(R.id.content).setText("希望增加夜间模式"); view<EditText>(R.id.contact).setText("qq 10001") }
        // Gives the text fields time to reach the form before it is sent.
        Thread.sleep(300)
        click(R.id.name_send)
        assertTrue(runUntil { AdPresenter.currentLocation() == "/module_mine/index/help" })
        val sent = ApiServer.requests("/user/feedback/add").single().params
        assertEquals("希望增加夜间模式", sent["content"])
        assertEquals("qq 10001", sent["contact_way"])
        // The sent feedback links the uploaded photo by a URL ending in its file name.
        assertTrue(sent["url"]!!.endsWith(photo.name))
    }

    @Test
    fun agreementPageBrowserBridgeAndPlaceholders() {
        start()
        open("/module_mine/index/login")
        click(R.id.show_user)
        awaitShown("/module_mine/index/secrets")
        // The agreement link shows the EULA URL in the secrets screen.
        assertEquals(H5Urls.eulaUrl, onMain { shadowOf(view<WebView>(R.id.contentView)).lastLoadedUrl })

        val page = H5Urls.h5BaseUrl + "/shop"
        open("/module_mine/browser", mapOf("url" to page))
        val web = onMain { view<WVJBWebView>(R.id.webview) }
        // With no query in the URL, goindex=true is joined with "?".
        assertEquals("$page?goindex=true", onMain { shadowOf(web).lastLoadedUrl })
        // Builds a raw bridge message with callbackId "cb". data is inserted as JSON text, which
        // is how "null" is sent below.
        fun call(name: String, data: String) {
            web.notice("{\"handlerName\":\"$name\",\"data\":$data,\"callbackId\":\"cb\"}")
        }
        call("setValue", "{\"key\":\"theme\",\"value\":\"dark\"}")
        call("getValue", "{\"key\":\"theme\"}")
        assertTrue(runUntil { shadowOf(web).lastEvaluatedJavascript.orEmpty().contains("\"responseData\":\"dark\"") })
        call("checkLogin", "{}")
        assertTrue(runUntil { shadowOf(web).lastEvaluatedJavascript.orEmpty().contains("\"responseData\":false") })
        val coinInfos = ApiServer.requests("/coin/info").size
        // updateBalance makes the app request /coin/info again.
        call("updateBalance", "{\"balance\":1}")
        assertTrue(runUntil { ApiServer.requests("/coin/info").size > coinInfos })
        call("copyText", "{\"text\":\"RW-COPY\"}")
        assertTrue(runUntil { ShadowToast.getTextOfLatestToast() == "复制成功" })
        // the walk tab's newcomer dialog, queued first in "main" under the main screen, would hold
        // the queue: the page's dialog gets a fresh one
        DialogPoolHolder.removePool("main")
        call("showDialog", "{\"headerHtml\":\"兑换成功\",\"footerHtml\":\"明日再来\"}")
        val browser = onMain { AdPresenter.currentFragment()!! }
        assertTrue(PageBridge.dialogShown(browser, "exchange"))
        val dialog = onMain { browser.parentFragmentManager.findFragmentByTag("exchange")!!.requireView() as android.view.ViewGroup }
        assertTrue(onMain { (0 until dialog.childCount).map { (dialog.getChildAt(it) as? TextView)?.text.toString() } }.containsAll(listOf("兑换成功", "明日再来")))
        // With null data, showDialog answers 0 and shows nothing.
        call("showDialog", "null")
        assertTrue(runUntil { shadowOf(web).lastEvaluatedJavascript.orEmpty().contains("\"responseData\":0") })

        open("/module_mine/index/record")
        open("/module_mine/index/message")
        // The message screen opens with its recycler_mine list.
        assertTrue(onMain { view<View>(R.id.recycler_mine) } != null)
    }
}
