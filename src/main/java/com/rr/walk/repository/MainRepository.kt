/*
 * Wraps the app's backend requests made through Custom.instance.customOkHttp() and turns their
 * replies into entities, maps, LiveData or stored preferences. Some methods use the value returned
 * by post or get2 and parse it straight away, returning null when there is no response. Others
 * register a response handler and an error handler and hand the result out later, through
 * MutableLiveData.postValue or by writing shared preferences. getNavTabs and parseNavTabs share
 * the SP_NAV_CONFIG preference: the first stores the raw reply, and the second later reads its
 * "data" field. initStep writes the InitStep, InitStepSaveTime and StepSum preferences for other
 * code to read.
 */
package com.rr.walk.repository

import android.os.Build
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.base.common.Custom
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.rr.walk.data.HuaweiSwitchEntity
import com.rr.walk.data.HwStateEntity
import com.rr.walk.data.InitStepModel
import com.rr.walk.data.NavTabEntity
import com.weldeza.module.share.data.NewShareQrcodeEntity
import configs.Constants
import configs.customOkHttp
import configs.parseData
import configs.parseList
import configs.responseCode
import configs.sharedPrefs
import data.AsyTimeEntity
import data.BaseEntity
import data.ProtectConfigEntity
import lib.base.common.log.Logger
import java.net.NetworkInterface
import java.net.URLEncoder
import org.json.JSONObject
import app.support.JsonConverter

object MainRepository {

    /**
     * @method getWifiMacAddress
     * @description 原生api获取wlan0的Mac地址
     */
    private fun getWifiMacAddress(): String {
        try {
            // Each interface is checked, but only one named wlan0 (matched ignoring case) is read,
            // and the loop returns on the first such match.
            val networkInterfaces = NetworkInterface.getNetworkInterfaces()

            for (nif in networkInterfaces) {
                if (!nif.name.equals("wlan0", true)) continue

                // A wlan0 interface without a hardware address gives an empty string, not the
                // fallback value below.
                val mac: ByteArray = nif.getHardwareAddress() ?: return ""
                val builder = StringBuilder()
                // %02X prints each byte as two uppercase hex digits, so negative bytes come out
                // unsigned: bytes {0x1A, -1} build "1A:FF:".
                for (aMac in mac) builder.append(String.format("%02X:", aMac))
                // Drops the trailing colon, so "1A:FF:" becomes "1A:FF". An empty address array
                // stays "".
                if (builder.isNotEmpty()) builder.deleteCharAt(builder.length - 1)
                return builder.toString()
            }
        } catch (ex: java.lang.Exception) {
        } // exceptions are ignored
        // Reached when no interface is named wlan0 or when any exception was swallowed above.
        return "02:00:00:00:00:00"
    }


    /**
     * @method getAsyTime
     * @description 同步系统时间
     * - device_brand 优先使用 Build.MANUFACTURER，编码后为空时使用 Build.BRAND
     */
    fun getAsyTime(): AsyTimeEntity? {
        val response = Custom.instance.customOkHttp().post {
            setUrl("/getAsyncTime")
            setParams(
                mapOf(
                    "device_brand" to if(!URLEncoder.encode(Build.MANUFACTURER, "UTF-8").isNullOrEmpty()) URLEncoder.encode(Build.MANUFACTURER, "UTF-8") else URLEncoder.encode(Build.BRAND, "UTF-8")
                )
            )
            setNeedAuth(true)
        }
        // Only a reply with response code 0 is parsed. A parse failure also yields null rather
        // than throwing.
        if (response != null && response.responseCode() == 0) {
            try {
                return response.parseData(AsyTimeEntity::class.java)
            } catch (e: Exception) {
               return null
            }
        }
        return null
    }

    /**
     * @method getHuaWeiState
     * @description 华为推送开关状态
     */
    fun getHuaWeiState(): HwStateEntity? {
        val response = Custom.instance.customOkHttp().post {
            setUrl("/huawei/switchStatus")
            setNeedAuth(true)
        }
        // Unlike getAsyTime, the response code is not checked here, and a parse exception reaches
        // the caller.
        if (response != null) {
            return response.parseData(HwStateEntity::class.java)
        }
        return null
    }

    /**
         * @method getJGSwitch
         * @description 极光开关状态
         */
        fun getJGSwitch(): LiveData<Boolean> {
            // Returned at once and empty. Observers get the switch state only once the request's
            // handler or error callback posts it.
            val state = MutableLiveData<Boolean>()
            Custom.instance.customOkHttp().post {
                setUrl("/push/aurora_state")
                setNeedAuth(false)
                setResponseHandler { r ->
                    try {
                        val entity = r.parseData(HuaweiSwitchEntity::class.java)
                        // True only when the entity's state is the string "1". A null entity or
                        // any other value posts false.
                        state.postValue(entity?.state == "1")
                    } catch (e: Exception) {
                        state.postValue(false)
                    }
                }
                setOnError {
                    state.postValue(false)
                }
            }
            return state
        }

    /**
     * @method getNavTabs
     * @description  请求nav的数据
     */
    fun getNavTabs(): List<NavTabEntity>? {
        val response = Custom.instance.customOkHttp().post {
            setUrl("/nav/getNewNav")
            setNeedAuth(true)
        }

        // data is null when there is no response. Otherwise it is whatever parseList produces.
        var data: List<NavTabEntity>? = if(response != null){
            response.parseList(NavTabEntity::class.java)
        } else null

        //保存nav配置，失败时使用缓存或默认配置
        if (response != null && data != null && data.isNotEmpty() && data.size >= 3) {
            val sharedPreferences =
                Custom.instance.sharedPrefs().edit()
            sharedPreferences.putString("SP_NAV_CONFIG", response.data)
            sharedPreferences.apply()
        } else {
            // Fallback path: if the server sends two tabs, that list is dropped and the cached
            // config is used, or the default JSON if nothing is cached.
            val nav = Custom.instance.sharedPrefs().getString("SP_NAV_CONFIG", "")
            if (nav.isNullOrEmpty()) {
                data = parseNavTabs(Constants.settings.defaultNavJson())
            } else {
                data = parseNavTabs(nav)
                // A cached config that parses to null or to fewer than three tabs is replaced by
                // the default config as well.
                if (data == null || (data.size ?: 0) < 3) {
                    data = parseNavTabs(Constants.settings.defaultNavJson())
                }
            }
        }

        return data
    }


    /**
     * @method  parseNavTabs(str: String)
     * @description 解析json中data字段的nav列表
     */
    fun parseNavTabs(str: String): List<NavTabEntity>?{
        // A TypeToken carries the generic List<NavTabEntity> type to Gson, which a plain class
        // literal could not express.
        val type = object : TypeToken<List<NavTabEntity>>() {}.type
        // The input must be a JSON object with a "data" field. Otherwise JSONObject throws, and
        // the exception is not caught here or in getNavTabs.
        val jsonString = JSONObject(str).get("data").toString()
        // The safe cast gives null when the result is not a List, for example when "data" holds
        // JSON null.
        val typ = Gson().fromJson<Any?>(jsonString, type) as? List<NavTabEntity>
        return typ
    }
    /**
     * @method getProtectConfig
     * @description 获得用户协议
     */
    fun getProtectConfig(): ProtectConfigEntity? {
        var response = Custom.instance.customOkHttp().get2 {
            setUrl("/get_app_protocal_conf")
            setNeedAuth(true)
        }
        // A null response gives null. Otherwise the parse result is returned unchanged.
        return response?.parseData(ProtectConfigEntity::class.java)
    }

    /**
     * @method getToken
     * @description 刷新token
     */
    fun getToken(): LiveData<Boolean>{
        var isRefreshed:MutableLiveData<Boolean> = MutableLiveData()
        Custom.instance.customOkHttp().post {
            setUrl("/refresh")
            // Any reply that reaches the handler counts as a refresh, whatever its body says. Only
            // the error callback posts false.
            setResponseHandler {
                isRefreshed.postValue(true)
            }
            setOnError {
                isRefreshed.postValue(false)
            }
        }
        return isRefreshed
    }

    /**
     * @method  initStep
     * @description 获取服务器下发的初始步数
     */

    fun initStep(){
        Custom.instance.customOkHttp().post {
            setUrl("/step/getInitStep")
            setNeedAuth(false)
            setResponseHandler { r ->
                val baseEntity = r.parseData(InitStepModel::class.java)
                val editor = Custom.instance.sharedPrefs().edit()
                // The server's initStep is stored both as InitStep and as StepSum, with 0 when the
                // entity or field is missing.
                editor.putLong("InitStep", baseEntity?.initStep?.toLong() ?: 0) //步数：服务器下发的初始步数
                // Stores the save time in epoch milliseconds alongside the step count.
                editor.putLong("InitStepSaveTime", System.currentTimeMillis()) //保存时间，毫秒
                editor.putLong("StepSum", baseEntity?.initStep?.toLong() ?: 0)
                Logger.tag("AboutStep").d("step from server  = ${baseEntity?.initStep?: 0}")
                editor.apply()
            }
        }
    }

    /**
     * @method  newShareCode()
     * @description 申请分享的二维码，成功后赋值
     */
    fun newShareCode(): LiveData<NewShareQrcodeEntity>{
        var shareQrcode: MutableLiveData<NewShareQrcodeEntity> = MutableLiveData()
        Custom.instance.customOkHttp().post {
            setUrl("/shareQrcode/switchShare")
            setNeedAuth(false)
            setResponseHandler {
                var baseEntity = it.parseData(NewShareQrcodeEntity::class.java)
                // The parsed entity is posted even when it is null. No error handler is set, so a
                // failed request posts nothing.
                shareQrcode.postValue(baseEntity)
            }
        }
        return shareQrcode
    }

    /**
     * @method  postCompetitor()
     * @description 请求竞品接口，返回data字段转换的Map
     */
    fun postCompetitor(): Map<String, Any>?{
        val response = Custom.instance.customOkHttp().post {
            setUrl("/jinpin")
            setNeedAuth(true)
            setParams(mapOf("ver" to Constants.settings.version(), "qid" to Constants.settings.qid()))
        }
        if(response != null && response.responseCode() == 0){
            try {
                // response.data is parsed as a JSON object, and its "data" field is read as a
                // string. A nested object comes back as its JSON text and is parsed again below.
                val json = JSONObject(response.data)
                if (json.has("data")) {
                    val data = json.getString("data")
                    // A blank or empty data string falls through to return null.
                    if (null != data && !data.isBlank() && data.isNotEmpty()) {
                        val dataJson = JSONObject(data)
                        val dataMap = JsonConverter.toMap(dataJson)
                        return  dataMap
                    }
                }
            } catch (e: Exception) {
                // JSON errors or conversion failures are logged, and the method returns null.
                Logger.error(e)
            }
        }
        return null
    }


    /**
     * @method postRewardWXInvitation
     * @description 上报填写的邀请码，异常时只记录日志
     */
    fun postRewardWXInvitation(rwxi: JSONObject): BaseEntity? {
        // The request is sent only when invitationCode is present and non-empty. Otherwise the
        // method returns null without any request.
        if(rwxi.has("invitationCode")){
            try {
                var invitationCode = rwxi.getString("invitationCode")
                if(invitationCode.length > 0 ){
                    Logger.tag("OpenInstall").d("用户填写别人的邀请码完成任务:$invitationCode")
                    val response = Custom.instance.customOkHttp().post {
                        setUrl("/userInvitation/invitationOtherUser")
                        setNeedAuth(true)
                        setParams(mapOf("ver" to Constants.settings.version(), "qid" to Constants.settings.qid(),
                            "invitation_code" to invitationCode))
                    }
                    return response?.parseData(BaseEntity::class.java)
                }
            } catch (e: Exception) {
                // Exceptions from reading the code, sending the request or parsing the reply are
                // logged, and null is returned.
                Logger.tag("OpenInstall").e(e)
            }
        }
        return null
    }

    /**
     * @method uploadCID
     * @description 上报各推送渠道的CID
     */
    fun uploadCid(){
        // udi is always sent. Each channel's CID is added only when its preference holds a
        // non-empty value.
        var params = mutableMapOf<String, String>("udi" to Constants.settings.udid())
        val getuiCID = Custom.instance.sharedPrefs().getString("GETUI_CID", "")
        if(!getuiCID.isNullOrEmpty()){
            params["getui_cid"] = getuiCID
            Logger.tag("uploadCID").d("getui_cid:$getuiCID")
        }
        val oppoCID = Custom.instance.sharedPrefs().getString("OPPO_CID", "")
        if(!oppoCID.isNullOrEmpty()){
            params["oppo_cid"] = oppoCID
            Logger.tag("uploadCID").d("oppo_cid:$oppoCID")
        }
        val vivoCID = Custom.instance.sharedPrefs().getString("VIVO_CID", "")
        if(!vivoCID.isNullOrEmpty()){
            params["vivo_cid"] = vivoCID
            Logger.tag("uploadCID").d("vivo_cid:$vivoCID")
        }
        val huaweiCID = Custom.instance.sharedPrefs().getString("HUAWEI_CID", "")
        if(!huaweiCID.isNullOrEmpty()){
            params["huawei_cid"] = huaweiCID
            Logger.tag("uploadCID").d("huawei_cid:$huaweiCID")
        }
        val xmCID = Custom.instance.sharedPrefs().getString("XM_CID", "")
        if(!xmCID.isNullOrEmpty()){
            params["xm_cid"] = xmCID
            Logger.tag("uploadCID").d("xm_cid:$xmCID")
        }
        // The upload is sent even when no CID is stored. For example, with only GETUI_CID and
        // XM_CID saved, the params are udi, getui_cid and xm_cid. Both callbacks only log.
        Custom.instance.customOkHttp().post {
            setUrl("/push/cid_upload")
            setParams(params)
            setResponseHandler { r ->
                Logger.tag("uploadCID").d("onReceiveClientId -> cid上报成功")
            }
            setOnError { r->
                Logger.tag("uploadCID").d("onReceiveClientId -> clientid = 为空")
            }
        }
    }

}
