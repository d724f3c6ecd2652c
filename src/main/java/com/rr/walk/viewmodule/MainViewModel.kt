/*
 * Drives the main screen's startup work: fetching tabs, configs, weather and share data, picking
 * the index route, and registering the device for push. Two patterns deliver results. Setting a
 * private trigger LiveData makes Transformations.switchMap call a repository method again and
 * expose its LiveData. Other fetches run in coroutines or HTTP callbacks and postValue into public
 * MutableLiveData. Push registration starts the Getui SDK, then at most one vendor SDK picked by
 * device checks. Vendor ids are saved in preferences, and MainRepository.uploadCid is then called.
 */
package com.rr.walk.viewmodule

import android.content.SharedPreferences
import android.text.TextUtils
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import com.base.common.BaseActivity
import com.base.common.BaseApplication
import com.base.common.Custom
import com.coloros.mcssdk.callback.PushCallback
import com.coloros.mcssdk.mode.SubscribeResult
import com.huawei.agconnect.config.AGConnectServicesConfig
import com.huawei.hms.aaid.HmsInstanceId
import com.igexin.sdk.PushManager
import com.rr.walk.data.AfterSplashAdConfigData
import com.rr.walk.data.HwStateEntity
import com.rr.walk.data.NavTabEntity
import com.rr.walk.data.ShortCutEntity
import com.rr.walk.push.getui.GetuiIntentService
import com.rr.walk.push.getui.GetuiPushService
import com.rr.walk.repository.MainRepository
import com.vivo.push.IPushActionListener
import com.vivo.push.PushClient
import configs.Constants
import configs.httpClient
import configs.parseList
import configs.parseObject
import configs.preferences
import configs.resultCode
import data.AsyTimeEntity
import data.DayHourEntity
import data.ProtectConfigEntity
import data.WidgetCheckEntity
import lib.base.common.log.Logger
import com.xiaomi.mipush.sdk.MiPushClient
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import app.network.ActivityProvider
import repository.WeatherRepository
import app.support.CitySearchUtil
import app.support.HuaweiUtils

class MainViewModel : ViewModel() {

    /**
     * The trigger's value is ignored by the lambda; each assignment, even of the same 1, emits,
     * and switchMap then swaps in a fresh getToken() source, but only while tokenState has an
     * active observer.
     */
    private val tokenTrigger = MutableLiveData<Int>()
    val tokenState = Transformations.switchMap(tokenTrigger) {
        MainRepository.getToken()
    }

    /**
     * A Void trigger can only hold null, so refreshShareCode sets null just to make switchMap call
     * newShareCode() again.
     */
    private val shareTrigger = MutableLiveData<Void>()
    val shareQrcodeState = Transformations.switchMap(shareTrigger) {
        MainRepository.newShareCode()
    }

    /**
     * resetJgSwitch assigns -1, which only serves to emit; getJGSwitch() receives no argument from
     * the trigger.
     */
    private val jgSwitchTrigger = MutableLiveData<Int>()
    val jgSwitchState = Transformations.switchMap(jgSwitchTrigger) {
        MainRepository.getJGSwitch()
    }

    private val calendarTrigger = MutableLiveData<Void>()
    val calendarState = Transformations.switchMap(calendarTrigger) {
        WeatherRepository.getCalendar()
    }

    /**
     * Unlike the other triggers, this value is used: it is the city name passed to getDayHourData.
     */
    private val cityNameInput = MutableLiveData<String>()
    val dayHourState = Transformations.switchMap(cityNameInput) {
        WeatherRepository.getDayHourData(it)
    }

    /**
     * These fields are written with postValue from background threads, so observers receive the
     * values later on the main thread.
     */
    val navTabs = MutableLiveData<List<NavTabEntity>?>()
    val dayHourData = MutableLiveData<DayHourEntity>()
    val huaWeiState = MutableLiveData<HwStateEntity>()
    val afterSplashAdData = MutableLiveData<AfterSplashAdConfigData?>()
    val shortCutList = MutableLiveData<List<ShortCutEntity>>()
    var widgetCheck =  MutableLiveData<WidgetCheckEntity>()
    val protectConfigData = MutableLiveData<ProtectConfigEntity>()
    val asyTimeData = MutableLiveData<AsyTimeEntity>()

    /**
     * The repository gets the name and the dayHourData holder before cityNameInput is set, so it
     * already holds both when switchMap calls getDayHourData. Assigning .value means this must be
     * called on the main thread.
     */
    fun setCityName(cityName: String) {
        WeatherRepository.setCityNameToRepository(cityName, dayHourData)
        cityNameInput.value = cityName
    }


    /**
     * A non-empty register ID is stored under OPPO_CID and uploaded. An empty or null one makes
     * the SDK fetch the register ID again instead, so nothing is stored on that call. The
     * remaining callbacks are no-ops.
     */
    private val oppoPushCallback: PushCallback = object : PushCallback {
        override fun onRegister(responseCode: Int, registerID: String?) {
            if (!TextUtils.isEmpty(registerID)) {
                val prefsEditor: SharedPreferences.Editor =
                    preferences(Custom.getInstance()).edit()
                prefsEditor.putString("OPPO_CID", registerID)
                prefsEditor.apply()
                MainRepository.uploadCid()
            } else {
                com.coloros.mcssdk.PushManager.getInstance().getRegister()
            }
        }

        override fun onUnRegister(responseCode: Int) {}
        override fun onSetAliases(responseCode: Int, subscribeResults: List<SubscribeResult>?) {}
        override fun onUnsetAliases(responseCode: Int, subscribeResults: List<SubscribeResult>?) {}
        override fun onSetUserAccounts(
            responseCode: Int,
            subscribeResults: List<SubscribeResult>?
        ) {
        }

        override fun onUnsetUserAccounts(
            responseCode: Int,
            subscribeResults: List<SubscribeResult>?
        ) {
        }

        override fun onSetTags(responseCode: Int, subscribeResults: List<SubscribeResult>?) {}
        override fun onUnsetTags(responseCode: Int, subscribeResults: List<SubscribeResult>?) {}
        override fun onGetPushStatus(code: Int, status: Int) {}
        override fun onGetNotificationStatus(code: Int, status: Int) {}
        override fun onGetAliases(responseCode: Int, subscribeResults: List<SubscribeResult>?) {}
        override fun onGetUserAccounts(
            responseCode: Int,
            subscribeResults: List<SubscribeResult>?
        ) {
        }

        override fun onGetTags(responseCode: Int, subscribeResults: List<SubscribeResult>?) {}
        override fun onSetPushTime(responseCode: Int, s: String?) {}
    }

    /**
     * Loading runs in GlobalScope with whatever activity is current at launch time. Nothing here
     * waits for it to finish.
     */
    fun initCityData() {
        GlobalScope.launch {
            CitySearchUtil.getInstance()!!.loadData(BaseActivity.getCurrentActivity())
        }
    }

    /**
     * Tries the district, then the district without its last character,
     * then the same two steps for the city.
     */
    @Throws(IOException::class)
    fun findCityMap(city: String, district: String): Map<String, String> {
        // Returns the first match, or an empty HashMap when all four searches miss. Example: city
        // "ABC" and district "XYZ" search "XYZ", "XY", "ABC", then "AB". The isNotEmpty guards
        // keep substring(0, -1) from running on an empty name. Each hit calls searchCity a second
        // time to read element 0.
        var map: Map<String, String> = HashMap<String, String>()
        if (CitySearchUtil.getInstance()!!.searchCity(district).size > 0) {
            map = CitySearchUtil.getInstance()!!.searchCity(district)[0]
        } else if (district.isNotEmpty() && CitySearchUtil.getInstance()!!.searchCity(district.substring(0, district.length - 1)).size > 0) {
            map =
                CitySearchUtil.getInstance()!!.searchCity(district.substring(0, district.length - 1))[0]
        } else if (CitySearchUtil.getInstance()!!.searchCity(city).size > 0) {
            map = CitySearchUtil.getInstance()!!.searchCity(city)[0]
        } else if (city.isNotEmpty() && CitySearchUtil.getInstance()!!.searchCity(city.substring(0, city.length - 1))
                .size > 0
        ) {
            map =
                CitySearchUtil.getInstance()!!.searchCity(city.substring(0, city.length - 1))[0]
        }
        return map
    }

    /**
     * Picks the index route and mode for the current operating tag.
     * */
    fun fetchHuaWeiState() {
        // A null state or null operate_tag falls back to "yunkong". Only the exact tag "nomal"
        // picks /app/index with the mode off, so the fallback picks /rr_gs/gs_index with the mode
        // on. huaWeiState is posted null in both branches, which only signals that the route and
        // mode are set.
        CoroutineScope(Dispatchers.IO).launch {
            val OPERATE_TAG = MainRepository.getHuaWeiState()?.operate_tag ?: "yunkong"
            if ("nomal" == OPERATE_TAG) {
                ActivityProvider.route("/app/index")
                Constants.setGsMode(false)
                huaWeiState.postValue(null)
            } else {
                ActivityProvider.route("/rr_gs/gs_index")
                Constants.setGsMode(true)
                huaWeiState.postValue(null)
            }
        }
    }

    /**
     * registerPushSdk runs in a GlobalScope coroutine, so the Huawei getToken call in it does not
     * block the main thread.
     */
    fun initPush() {
        GlobalScope.launch {
            registerPushSdk()
        }

    }

    /** What waits for the runtime permissions: push registration and the add-widget check. */
    fun loadAfterPermissions() {
        // Push registration and the widget check are launched in separate coroutines with no
        // ordering between them. refreshWidgetCheck uses postValue, so calling it off the main
        // thread is fine.
        initPush()
        GlobalScope.launch { refreshWidgetCheck() }
    }

    fun syncRepository() {
        MainRepository.initStep()
    }

    fun resetJgSwitch() {
        jgSwitchTrigger.value = -1
    }

    /**
     * A null result leaves navTabs unchanged, so observers keep any earlier tab list.
     */
    fun fetchNavTabs() {
        GlobalScope.launch {
            val fetchNavTabs = MainRepository.getNavTabs()
            if (fetchNavTabs != null) {
                navTabs.postValue(fetchNavTabs!!)
            }
        }

    }

    /**
     * The request runs with no loading indicator. A missing or non-zero result code posts
     * AfterSplashAdConfigData(2, 0) instead of leaving the value unset, so observers always get a
     * value to act on.
     */
    fun fetchAfterSplashAdConfig() {
        httpClient(Custom.getInstance()).get2 {
            setUrl("/get_kaiping_dialog")
            setShowLoading(false)

            setResponseHandler {
                val errorCode = resultCode(it)
                if (errorCode == null || errorCode != 0) {
                    afterSplashAdData.postValue(AfterSplashAdConfigData(2, 0))
                } else {
                    afterSplashAdData.postValue(
                        parseObject(
                            it,
                            AfterSplashAdConfigData::class.java
                        )
                    )
                }

            }
        }
    }

    /**
     * The repository result is posted as returned, with no check.
     */
    fun fetchAsyTime(){
        GlobalScope.launch {
            val such = MainRepository.getAsyTime()
            asyTimeData.postValue(such)
        }
    }

    /**
     * As with shareTrigger, null is the only value a Void trigger can carry; assigning it makes
     * switchMap call getCalendar() again.
     */
    fun refreshCalendar() {
        calendarTrigger.value = null
    }

    fun refreshWidgetCheck() {
        widgetCheck.postValue(WeatherRepository.getWidgetCheck())
    }


    /**
     * The list is posted only when the result code is exactly 0. Any other response posts nothing,
     * so the previous shortcut list stays.
     */
    fun fetchShortCuts() {
        GlobalScope.launch {
            httpClient(Custom.getInstance()).post {
                setUrl("/uninstall_item/info")
                setResponseHandler {
                    val errorCode = resultCode(it)
                    if (errorCode != null && errorCode == 0) {
                        shortCutList.postValue(
                            parseList(
                                it,
                                ShortCutEntity::class.java
                            )
                        )
                    }
                }
            }

        }
    }

    /**
     * The repository result is posted as returned, with no check.
     */
    fun fetchProtectConfig() {
        GlobalScope.launch {
            val fetchProtectConfig = MainRepository.getProtectConfig()
            protectConfigData.postValue(fetchProtectConfig)
        }

    }

    fun refreshShareCode() {
        shareTrigger.value = null
    }

    /**
     * 注册推送
     */
    private fun registerPushSdk() {
        // push_open defaults to true, so registration runs unless the preference was explicitly
        // set false. Getui is always initialized first, then vendors are checked in the order
        // Oppo, Vivo, Huawei, Xiaomi, and only the first match registers. The Xiaomi branch only
        // calls registerPush and stores no id here.
        val prefs = preferences(Custom.getInstance())
        val isChecked = prefs.getBoolean("push_open", true)
        if (isChecked) {
            val pushManager = PushManager.getInstance()

            pushManager.initialize(
                BaseApplication.getApp2(),
                GetuiPushService::class.java
            )

            PushManager.getInstance()
                .registerPushIntentService(
                    BaseApplication.getApp2(),
                    GetuiIntentService::class.java
                )

            if (HuaweiUtils.isOppo()) {
                if (com.coloros.mcssdk.PushManager.isSupportPush(BaseApplication.getApp2())) {
                    com.coloros.mcssdk.PushManager.getInstance()
                        .register(BaseApplication.getApp2(), "123", "123", oppoPushCallback)
                }
            } else if (HuaweiUtils.isVivo()) {
                // initialize is called once before the isSupport check and again after
                // checkManifest. An exception from any call in the try, including a failed
                // manifest check, is logged and ends vivo registration.
                PushClient.getInstance(BaseApplication.getApp2()).initialize();
                val pushClient = PushClient.getInstance(BaseApplication.getApp2())
                try {
                    if (pushClient.isSupport) {
                        pushClient.checkManifest()
                        pushClient.initialize()
                        pushClient.turnOnPush(VivoPushListener(pushClient))
                    }
                } catch (e: Exception) {
                    Logger.tag("VIVOPush").e(e)
                }
            } else if (HuaweiUtils.isHuawei()) {
                // 获取token
                try {
                    // The app id is read from the AGConnect config key client/app_id, and the
                    // token is requested with scope HCM. An empty token stores and uploads
                    // nothing. Any exception is logged without retrying.
                    val appId = AGConnectServicesConfig.fromContext(
                        BaseApplication.getApp2()
                    ).getString("client/app_id")
                    val instanceId = HmsInstanceId.getInstance(BaseApplication.getApp2())
                    val token = instanceId.getToken(appId, "HCM")
                    if (!TextUtils.isEmpty(token)) {
                        val prefsEditor: SharedPreferences.Editor =
                            preferences(Custom.getInstance()).edit()
                        prefsEditor.putString("HUAWEI_CID", token)
                        prefsEditor.apply()
                        MainRepository.uploadCid()
                        Logger.tag("HUAWEIPush").i("get token:$token")
                    }
                } catch (e: Exception) {
                    Logger.tag("HUAWEIPush").e("getToken failed, $e")
                }
            } else if (HuaweiUtils.isXiaomi()) {
                val miAppId = "123"
                val miAppKey = "123"
                MiPushClient.registerPush(
                    BaseApplication.getApp2(),
                    miAppId,
                    miAppKey
                )
            }
        }
    }

    /**
     * Any assignment emits, so calling this again makes getToken() run again while tokenState is
     * observed.
     */
    fun triggerTokenFetch() {
        tokenTrigger.value = 1
    }

    /**
     * This is a nested, not inner, class, so it keeps only the client reference. State 0 reads
     * regId and stores it under VIVO_CID before uploading. Any other state is ignored.
     */
    class VivoPushListener(private val pushClient: PushClient) : IPushActionListener {
        override fun onStateChanged(state: Int) {
            if (state == 0) {
                val regId = pushClient.regId
                val prefsEditor: SharedPreferences.Editor =
                    preferences(Custom.getInstance()).edit()
                prefsEditor.putString("VIVO_CID", regId)
                prefsEditor.apply()
                MainRepository.uploadCid()
            }
        }
    }
}
