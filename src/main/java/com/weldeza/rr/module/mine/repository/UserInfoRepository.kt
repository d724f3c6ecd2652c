/*
 * Handles the user's account lifecycle: WeChat login and binding, phone login and binding, tourist
 * accounts and account deletion. The WeChat flows take two steps. An asynchronous OkHttp call
 * swaps the OAuth code for an openid and access token, and its callback passes them to
 * sendToServer or sendToServerForBind. Successful logins share one ending: the returned entity is
 * marked online, other online rows in the local user database are cleared, the entity is inserted
 * and saved through MineService, and it is pushed to the injected observable plus the global
 * LiveData and event bus. Methods that return a value read the reply from the customOkHttp call's
 * return value, while those using responseHandler return before the reply arrives.
 */
package com.weldeza.rr.module.mine.repository

import android.text.TextUtils
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import app.db.user.UserDatabaseHolder
import app.event.BooleanEventBus
import lib.base.common.log.Logger
import app.network.ApiUrls
import com.alibaba.android.arouter.launcher.ARouter
import com.base.common.BaseActivity
import com.base.common.Custom
import com.base.common.util.ToastUtils
import com.jeremyliao.liveeventbus.core.Observable
import com.umeng.analytics.MobclickAgent
import com.weldeza.rr.module.mine.component.DeleteTipsDialog
import com.weldeza.rr.module.mine.livadata.PhoneLoginFailLiveData
import com.weldeza.rr.module.mine.service.MineService
import configs.Constants
import configs.customOkHttp
import configs.getErrorCode
import configs.getErrorMessage
import configs.getSharedPreferences
import configs.parseEntity
import data.BaseEntity
import data.UserInfoEntity
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import livedata.CoinInfoLiveData
import livedata.LoginLiveData
import livedata.UserLiveData
import livedata.WxBindStateLiveData
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import org.json.JSONObject
import service.IQueryBalanceService
import stockx.device.DeviceRepository
import java.io.IOException

/** The WeChat API root: the system property wx.api.root, as api.root is the app's. */
private fun wxApiRoot() = System.getProperty("wx.api.root") ?: "https://api.weixin.qq.com/"

/**
 * 管理用户数据的仓库类
 */
class UserInfoRepository(private val liveData: Observable<UserInfoEntity>) {
    private val queryBalanceService = ARouter.getInstance().navigation(IQueryBalanceService::class.java)
    /**
     * Lazy, so the database holder is first touched when getUserDatabase is called, not when the
     * repository is built.
     */
    private val database by lazy {
        UserDatabaseHolder.getInstance().database
    }

    /**
     * One dialog instance is created with the repository, and showDeleteTips reuses it for every
     * deleted-account notice.
     */
    private val deleteTipsDialog = DeleteTipsDialog.factory.create()

    fun getUserDatabase(): UserDatabase {
        return database
    }

    /**
     * 微信登录
     */
    fun wxLogin(code: String) {
        val url = "${wxApiRoot()}sns/oauth2/access_token?appid=YOUR_WX_APP_ID&secret=YOUR_WX_APP_SECRET&code=$code&grant_type=authorization_code"
        val httpUrl = url.toHttpUrlOrNull()
        // toHttpUrlOrNull returns null for a malformed URL, and the !! then throws before any
        // request is sent.
        val httpUrlBuilder = httpUrl!!.newBuilder()
        val client = OkHttpClient()
        val request = Request.Builder()
                .url(httpUrlBuilder.build())
                .get()
                .build()
        val call = client.newCall(request)

        // LoginLiveData gets 0 before the request. A failure anywhere in this chain later posts 2,
        // and only a full success in sendToServer posts 1.
        LoginLiveData.liveData.postValue(0)

        call.enqueue(object : Callback {
            //请求接口成功
            public override fun onResponse(call: Call, response: Response) {
                try {
                    val resStr = response.body
                    if (resStr != null) {
                        // If either key below is missing from the reply, getString throws, and the
                        // catch reports failure with a toast and 2.
                        val jo = JSONObject(response.body?.string())

                        val openid = jo.getString("openid")
                        val accessToken = jo.getString("access_token")

                        if (!TextUtils.isEmpty(openid) && !TextUtils.isEmpty(accessToken)) {
                            // sendToServer runs on this OkHttp callback thread and is called
                            // before the openid and token are stored in settings.
                            sendToServer(openid, accessToken)

                            Constants.appSettings.setOpenId(openid)
                            Constants.appSettings.setAccessToken(accessToken)
                        } else {
                            ToastUtils.toast("登录失败，微信openId或accessToken为null")
                            LoginLiveData.liveData.postValue(2)
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    ToastUtils.toast("登录失败，微信数据解析失败")
                    LoginLiveData.liveData.postValue(2)
                }
            }

            //请求接口失败
            public override fun onFailure(call: Call, e: IOException) {
                // Network failure ends the login attempt here, so observers see state 2 and never
                // 1.
                e.message
                ToastUtils.toast("登录失败，请求微信错误")
                LoginLiveData.liveData.postValue(2)
            }
        })
    }

    /**
     * 绑定微信时获取accessToken和openId
     */
    fun bindWeChat(code: String, type: String) {
        // Same code-for-token exchange as wxLogin, but it posts no LoginLiveData states. The
        // outcome reaches observers only through the WxBindStateLiveData post in
        // sendToServerForBind.
        val url = "${wxApiRoot()}sns/oauth2/access_token?appid=YOUR_WX_APP_ID&secret=YOUR_WX_APP_SECRET&code=$code&grant_type=authorization_code"
        val httpUrl = url.toHttpUrlOrNull()
        val httpUrlBuilder = httpUrl!!.newBuilder()
        val client = OkHttpClient()
        val request = Request.Builder()
                .url(httpUrlBuilder.build())
                .get()
                .build()
        val call = client.newCall(request)

        call.enqueue(object : Callback {
            //请求接口成功
            public override fun onResponse(call: Call, response: Response) {
                try {
                    val resStr = response.body
                    if (resStr != null) {
                        val jo = JSONObject(response.body?.string())

                        val openid = jo.getString("openid")
                        val accessToken = jo.getString("access_token")

                        if (!TextUtils.isEmpty(openid) && !TextUtils.isEmpty(accessToken)) {
                            // The type argument is passed through unchanged to the /bind/wx
                            // request.
                            sendToServerForBind(openid, accessToken, type)

                            Constants.appSettings.setOpenId(openid)
                            Constants.appSettings.setAccessToken(accessToken)
                        }
                    }
                } catch (e: Exception) {
                    // Parse failures in the bind flow are only printed, so no bind state is posted
                    // for them.
                    e.printStackTrace()
                }
            }

            //请求接口失败
            public override fun onFailure(call: Call, e: IOException) {

            }
        })
    }

    /**
     * 获取用户个人信息
     */
    fun getUserInfo(): LiveData<UserInfoEntity> {
        // The LiveData is returned empty at once and filled later. It holds the parsed entity,
        // which may be null if parsing yields nothing, or null on a request error.
        val userInfo = MutableLiveData<UserInfoEntity>()

        customOkHttp(Custom.getInstance()).post {
            config = ApiUrls.apiRootUrl
            url = "/user"

            responseHandler { response ->
                val userInfoEntity = parseEntity(response, UserInfoEntity::class.java)
                userInfo.postValue(userInfoEntity)
            }

            onError {
                userInfo.postValue(null)
            }
        }

        return userInfo
    }

    /**
     * 获取联系客服的QQ信息
     */
    fun getContractQQ(): String {
        // The call's return value is the reply, and the contact text is read from the string field
        // "data" of its JSON body.
        val customOkHttp = customOkHttp(Custom.getInstance()).get {
            url = "/getContactQQ"
            needToken = true
        }

        // The fixed fallback text is returned when the call returns null or the error code is
        // anything other than 0.
        return if (customOkHttp != null && getErrorCode(customOkHttp) == 0) {
            JSONObject(customOkHttp.data).getString("data")
        } else {
            "加qq:123456789"
        }
    }

    /**
     * 检测没有本地账号时新建一个游客
     */
    fun checkLocalUser() {
        try {
            // A tourist is created only when no user row is marked online. Any exception,
            // including one from initTourist, is printed and swallowed.
            if (getUserDatabase().getUserDao().getOnlineUser() == null) {
                initTourist()
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    /**
     * 以游客身份登录
     */
    fun loginAsTourist(): Boolean {
        // True only when the /login/temp reply parsed into an entity and the local state was reset
        // to it.
        return initTourist()
    }

    /**
     * 退出登录回到游客登录
     */
    fun logOutToTourist() {
        // Runs on GlobalScope, so the method returns before the database is read.
        GlobalScope.launch {
            try {
                val logUser = getUserDatabase().getUserDao().getOnlineUser()
                logUser?.let {
                    // Only a member account (member == 1) is logged out. A tourist row has member
                    // 0 and is left as it is.
                    if (it.member == 1) {
                        // The row deleted is the one whose id comes from settings, not the id of
                        // the online row just read.
                        getUserDatabase().getUserDao().deleteUserById(Constants.appSettings.getUserId())

                        initTourist()
                    }
                }
            } catch (e: Throwable) {
                e.printStackTrace()
            }
        }
    }

    /**
     * 删除用户，删除后本地重置为游客
     */
    fun userDelete() {
        customOkHttp(Custom.getInstance()).post {
            config = ApiUrls.apiRootUrl
            url = "/user/delete"

            responseHandler { response ->
                val userInfoEntity = parseEntity(response, UserInfoEntity::class.java) ?: return@responseHandler
                // The reply entity becomes the new local account state: a non-member, online,
                // flagged as deleted.
                userInfoEntity.apply {
                    member = 0
                    online = 1
                    isDelete = true
                }
                MineService.saveUserInfo(userInfoEntity)
                // deleteAll before insert leaves this entity as the only local row.
                getUserDatabase().getUserDao().deleteAll()
                getUserDatabase().getUserDao().insertUserInfo(userInfoEntity)
                BooleanEventBus.post(false)
                liveData.post(userInfoEntity)
                UserLiveData.liveData.postValue(0)

                // Same one-shot invitation reward claim as in initTourist, run after the local
                // reset.
                val refreshRWXI = Custom.getInstance().getSharedPreferences().getBoolean("refreshRWXI", false)
                val invitationCodeString = Custom.getInstance().getSharedPreferences().getString("invitationCode", "")
                if (!invitationCodeString.isNullOrEmpty()) {
                    val invitationCodeJson = JSONObject(invitationCodeString)
                    if (refreshRWXI) {
                        val edit = Custom.getInstance().getSharedPreferences().edit()
                        edit.putBoolean("refreshRWXI", false)
                        edit.apply()
                        GlobalScope.launch {
                            val baseEntity = postRewardWXInvitation(invitationCodeJson)
                            baseEntity?.let {
                                if (it.errorCode != null && it.errorCode == 0) {
                                    CoinInfoLiveData.liveData.refresh()
                                    Custom.getInstance().getSharedPreferences().edit().run {
                                        putBoolean("refreshFlags", true)
                                        apply()
                                    }
                                }
                                Logger.tag("OpenInstall").info("获取返回参数:${it.errorCode} & ${it.errorMessage}")
                            }
                        }
                    }
                } else {
                    val edit = Custom.getInstance().getSharedPreferences().edit()
                    edit.putBoolean("refreshRWXI", false)
                    edit.apply()
                }
            }
        }
    }

    /**
     * 手机号登录
     */
    fun phoneLogin(phoneNumber: String, safeCode: String) {
        customOkHttp(Custom.getInstance()).post {
            config = ApiUrls.apiRootUrl
            url = "/login/phone"

            // The udi from settings goes with the phone number and verification code.
            val param = mutableMapOf<String, String?>()
            param["phone"] = phoneNumber
            param["code"] = safeCode
            param["udi"] = Constants.appSettings.getUdi()
            params = param

            responseHandler { response ->
                try {
                    val userInfoEntity =
                            if (getErrorCode(response) == 0) {
                                // The !! throws when parsing returns null. The catch below only
                                // prints it, so nothing is posted to observers in that case.
                                parseEntity(response, UserInfoEntity::class.java)!!.apply {
                                    // A deleted account posts true to PhoneLoginFailLiveData,
                                    // shows the notice dialog and leaves the handler before
                                    // anything is stored or posted.
                                    if (deleted == 1) {
                                        PhoneLoginFailLiveData.liveData.postValue(true)
                                        showDeleteTips()
                                        return@responseHandler
                                    }
                                    // clearOnlineStatus runs before insertUserInfo so that the new
                                    // row is the only online one.
                                    DeviceRepository.onLoginSuccess()
                                    member = 1
                                    online = 1

                                    getUserDatabase().getUserDao().clearOnlineStatus()
                                    getUserDatabase().getUserDao().insertUserInfo(this)
                                    MineService.saveUserInfo(this)

                                    MobclickAgent.onProfileSignIn("${this.id}")

                                    ToastUtils.toast("登录成功")
                                }
                            } else {
                                // On a server error an empty entity is still posted below,
                                // carrying the error code and message, so observers read the
                                // failure from errorCode.
                                UserInfoEntity().apply {
                                    ToastUtils.toast("登录失败，${getErrorMessage(response)}")
                                }
                            }

                    // Both the success and error entities get the raw code and message from the
                    // reply before being posted.
                    userInfoEntity.errorCode = getErrorCode(response)
                    userInfoEntity.errorMessage = getErrorMessage(response)
                    liveData.post(userInfoEntity)
                    UserLiveData.liveData.postValue(0)
                    // The event bus gets true only for code 0. A failed phone login posts nothing
                    // to it.
                    if (getErrorCode(response) == 0) {
                        BooleanEventBus.post(true)
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

            // A network error only shows a toast. Neither liveData nor UserLiveData is updated, so
            // observers keep their last value.
            onError {
                it.printStackTrace()

                ToastUtils.toast("登录失败，网络错误")
            }
        }
    }

    /**
     * 领取注册邀请码奖励
     */
    fun postRewardWXInvitation(rwxi: JSONObject): BaseEntity? {
        // Returns null unless the JSON has the key "invitationCode" with a non-empty value. The
        // request result is read directly from the call, so this is called from GlobalScope.
        if (rwxi.has("invitationCode")) {
            try {
                val invitationCode = rwxi.getString("invitationCode")

                if (invitationCode.isNotEmpty()) {
                    Logger.tag("OpenInstall").info("用户填写别人的邀请码完成任务:${invitationCode}")
                    val response = customOkHttp(Custom.getInstance()).post {
                        url = "/userInvitation/invitationOtherUser"
                        needToken = true

                        // The version and qid from settings go with the code being redeemed.
                        params = mapOf(
                                "ver" to Constants.appSettings.getVersion(),
                                "qid" to Constants.appSettings.getQid(),
                                "invitation_code" to invitationCode
                        )
                    }
                    Logger.tag("OpenInstall").info(response?.data)

                    // A null response gives null. Otherwise the parsed BaseEntity is returned, and
                    // callers inspect its errorCode.
                    return if (response != null) {
                        parseEntity(response, BaseEntity::class.java)
                    } else {
                        return null
                    }
                }
            } catch (e: Exception) {
                // Exceptions are logged under the OpenInstall tag, and the method falls through to
                // return null.
                Logger.tag("OpenInstall").error(e)
            }
        }

        return null
    }

    /**
     * 获取验证码
     */
    fun sendCode(phoneNumber: String) {
        // Fire-and-forget: no handler is attached, so whether the code was sent is not reported.
        customOkHttp(Custom.getInstance()).post {
            config = ApiUrls.apiRootUrl
            url = "/check/send_code_check"
            params = mapOf("phone" to phoneNumber)
        }
    }

    /**
     * 绑定手机号
     */
    fun bindPhoneNumber(phoneNumber: String, code: String): BaseEntity? {
        val customOkHttp = customOkHttp(Custom.getInstance()).post {
            config = ApiUrls.apiRootUrl
            url = "/bind/phone"
            needToken = true
            params = mapOf(
                    "udi" to Constants.appSettings.getUdi(), "phone" to phoneNumber,
                    "code" to code
            )
        }

        // Null when the call returned nothing. Otherwise the parsed entity, whose errorCode
        // callers check.
        val baseEntity = if (customOkHttp != null) {
            parseEntity(customOkHttp, BaseEntity::class.java)
        } else {
            null
        }

        // The phone number is saved to settings only when the server confirms with errorCode 0.
        if (baseEntity?.errorCode == 0) {
            Constants.appSettings.saveNetPhone(phoneNumber)
        }

        return baseEntity
    }

    /**
     * 发送信息给服务器
     */
    fun sendToServer(openId: String, accessToken: String) {
        customOkHttp(Custom.getInstance()).post {
            config = ApiUrls.apiRootUrl
            url = "/login/wx"
            params = mapOf(
                    "open_id" to openId, "access_token" to accessToken,
                    "udi" to Constants.appSettings.getUdi()
            )

            responseHandler { response ->
                //需要绑定手机号
                if (getErrorCode(response) == 1000) {
                    val userInfoEntity = UserInfoEntity("", "", "")
                    userInfoEntity.need_bind_phone = true

                    liveData.post(userInfoEntity)
                    BooleanEventBus.post(false)
                    ToastUtils.toast("登录失败，${getErrorMessage(response)}")
                    LoginLiveData.liveData.postValue(2)
                } else if (getErrorCode(response) == 0) {
                    try {
                        // A null parse throws here and is handled by the catch below as a parse
                        // failure with state 2.
                        val userInfoEntity = parseEntity(response, UserInfoEntity::class.java)!!
                        // A deleted account posts 2 and shows the notice dialog, and nothing is
                        // written to the database.
                        if (userInfoEntity.deleted == 1) {
                            LoginLiveData.liveData.postValue(2)
                            showDeleteTips()
                            return@responseHandler
                        }
                        DeviceRepository.onLoginSuccess()
                        // Marked online and as a member, the opposite of the tourist state set in
                        // initTourist.
                        userInfoEntity.online = 1
                        userInfoEntity.member = 1
                        MineService.saveUserInfo(userInfoEntity)

                        userInfoEntity.need_bind_phone = false
                        // Other rows lose their online flag before this one is inserted, keeping a
                        // single online user.
                        getUserDatabase().getUserDao().clearOnlineStatus()
                        getUserDatabase().getUserDao().insertUserInfo(userInfoEntity)

                        BooleanEventBus.post(true)
                        liveData.post(userInfoEntity)
                        UserLiveData.liveData.postValue(0)
                        // State 1 is posted only on this path, after the database and observers
                        // are updated.
                        LoginLiveData.liveData.postValue(1)
                        ToastUtils.toast("登录成功")
                    } catch (e: Exception) {
                        e.printStackTrace()
                        ToastUtils.toast("登录失败，数据解析失败")
                        LoginLiveData.liveData.postValue(2)
                    }
                } else {
                    ToastUtils.toast("登录失败，${getErrorMessage(response)}")
                    LoginLiveData.liveData.postValue(2)
                }
            }

            // A request error also ends with state 2.
            onError {
                ToastUtils.toast("登录失败，服务器异常")
                LoginLiveData.liveData.postValue(2)
            }
        }
    }

    /**
     * 发送信息给服务器用于绑定微信
     */
    fun sendToServerForBind(openId: String, accessToken: String, type: String): BaseEntity? {
        val customOkHttp = customOkHttp(Custom.getInstance()).post {
            config = ApiUrls.apiRootUrl
            url = "/bind/wx"
            needToken = true
            params = mapOf(
                    "udi" to Constants.appSettings.getUdi(), "open_id" to openId,
                    "access_token" to accessToken, "type" to type
            )
        }

        // If parsing fails, a placeholder entity still carries the reply's code and message. The
        // result is null only when the call itself returned null.
        var baseEntity = if (customOkHttp != null) {
            parseEntity(customOkHttp, UserInfoEntity::class.java)
                ?: UserInfoEntity().apply { errorCode = getErrorCode(customOkHttp); errorMessage = getErrorMessage(customOkHttp) }
        } else {
            null
        }

        // The openid is saved to settings only on errorCode 0.
        if (baseEntity?.errorCode != null && baseEntity.errorCode == 0) {
            Constants.appSettings.saveOpenId(openId)
        }

        // The result is posted even when it is null or an error, so the bind screen always gets an
        // answer once the request returns.
        WxBindStateLiveData.liveData.postValue(baseEntity)

        return baseEntity
    }

    /**
     * 初始化游客账号
     */
    private fun initTourist(): Boolean {
        // The request result is read directly from the call, and the udi identifies the device for
        // the temporary account.
        val customOkHttp = customOkHttp(Custom.getInstance()).post {
            config = ApiUrls.apiRootUrl
            url = "/login/temp"

            needToken = true
            params = mapOf("udi" to Constants.appSettings.getUdi())
        }

        val userInfoEntity = if (customOkHttp != null) {
            parseEntity(customOkHttp, UserInfoEntity::class.java)
        } else {
            null
        }

        // A null or unparsable reply leaves local state unchanged and returns false.
        if (userInfoEntity != null) {
            // member 0 marks a tourist. logOutToTourist relies on this, acting only on member 1
            // rows.
            userInfoEntity.member = 0
            userInfoEntity.online = 1
            MineService.saveUserInfo(userInfoEntity)

            // Every local row is wiped so the tourist is the only user left.
            getUserDatabase().getUserDao().deleteAll()
            getUserDatabase().getUserDao().insertUserInfo(userInfoEntity)
            liveData.post(userInfoEntity)
            BooleanEventBus.post(false)
            UserLiveData.liveData.postValue(0)

            // A reward is claimed once when a stored invitation code exists and refreshRWXI is
            // true. The flag is cleared before the launch so a later reset does not claim again.
            // For example, with refreshRWXI true and stored JSON holding a non-empty
            // invitationCode, the flag becomes false and the POST is sent. A reply with errorCode
            // 0 then refreshes coin info and sets refreshFlags to true.
            val refreshRWXI = Custom.getInstance().getSharedPreferences().getBoolean("refreshRWXI", false)
            val invitationCodeString = Custom.getInstance().getSharedPreferences().getString("invitationCode", "")
            if (!invitationCodeString.isNullOrEmpty()) {
                // Stored text that is not valid JSON makes this constructor throw, and the
                // exception leaves initTourist.
                val invitationCodeJson = JSONObject(invitationCodeString)
                if (refreshRWXI) {
                    val edit = Custom.getInstance().getSharedPreferences().edit()
                    edit.putBoolean("refreshRWXI", false)
                    edit.apply()
                    GlobalScope.launch {
                        val baseEntity = postRewardWXInvitation(invitationCodeJson)
                        baseEntity?.let {
                            if (it.errorCode != null && it.errorCode == 0) {
                                CoinInfoLiveData.liveData.refresh()
                                Custom.getInstance().getSharedPreferences().edit().run {
                                    putBoolean("refreshFlags", true)
                                    apply()
                                }
                            }
                            Logger.tag("OpenInstall").info("获取返回参数:${it.errorCode} & ${it.errorMessage}")
                        }
                    }
                }
            } else {
                // With no stored code the flag is reset to false, so an old flag cannot trigger a
                // claim later.
                val edit = Custom.getInstance().getSharedPreferences().edit()
                edit.putBoolean("refreshRWXI", false)
                edit.apply()
            }

            // Returned after the reward coroutine is launched, without waiting for it.
            return true
        }

        return false
    }

    /**
     * 显示删除提示弹窗
     */
    private fun showDeleteTips() {
        // runCatching swallows any failure, for example when there is no usable current activity,
        // so the login handlers never throw from here.
        runCatching {
            // An added DialogFragment cannot be shown again, so a visible instance is dismissed
            // first.
            if (deleteTipsDialog.isAdded) {
                deleteTipsDialog.dismissAllowingStateLoss()
            }

            deleteTipsDialog.setTipsText("该账号已注销，如有疑问请联系在线客服")
            // The dialog is shown on the fragment manager of the activity held in
            // BaseActivity.activity.
            deleteTipsDialog.show(BaseActivity.activity.supportFragmentManager, "shoesAddition")
        }
    }

}
