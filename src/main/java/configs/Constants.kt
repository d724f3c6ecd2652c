/*
 * Keeps app and user settings in the config preferences and a few runtime flags in memory, all on
 * the companion object. Each saved value is read from preferences on every call, so a write
 * through a setter is seen by the next read. The many same-valued functions and properties each
 * read one key, so changing that key or its default changes every alias of it. The push source,
 * the jump target and the AtomicBoolean flags are not saved and start afresh with each process.
 */
package configs

import android.content.SharedPreferences
import android.provider.Settings
import app.network.H5Urls
import com.base.common.BaseApplication
import com.google.gson.Gson
import java.util.UUID
import java.util.concurrent.atomic.AtomicBoolean

/**
 * App settings and flags. State lives in the config preferences; callers reach it through the
 * companion (also as Constants.M, Constants.appSettings and Constants.settings).
 */
class Constants {
    companion object {
        /**
         * A getter, so each use fetches the preferences through BaseApplication.app; the
         * application object must be set before any setting is read.
         */
        private val prefs: SharedPreferences get() = configPreferences(BaseApplication.app)

        /**
         * These return the companion itself, so Constants.M.udi() and Constants.udi() reach the
         * same code.
         */
        val M get() = this
        val appSettings get() = this
        val settings get() = this

        private val gsonInstance = Gson()
        fun getGson() = gsonInstance
        fun gson() = gsonInstance

        // ---- app ----
        const val channel = "default"
        const val clipLabel = "text"
        const val copyLabel = "text"
        fun clipLabel() = clipLabel
        fun clipboardLabel() = clipLabel
        fun getClipLabel() = clipLabel
        fun qqNumber() = "qq"

        /**
         * The JvmName keeps each property's Java getter apart from the explicit functions:
         * version's getter would otherwise be getVersion(), the same signature as the getVersion
         * function.
         */
        @get:JvmName("versionNameValue")
        val versionName: String get() = versionName()
        @get:JvmName("versionValue")
        val version: String get() = versionName()
        fun version() = versionName()
        fun getVersion() = versionName()
        fun versionName(): String {
            val app = BaseApplication.app
            // A failing package lookup and a missing versionName both give an empty string.
            return try {
                app.packageManager.getPackageInfo(app.packageName, 0).versionName ?: ""
            } catch (e: Exception) {
                ""
            }
        }

        /**
         * channel is the constant default, so this is always true.
         */
        fun isDefaultChannel() = channel == "default"
        fun channelInfo(): String = prefs.getString("channel_info", "") ?: ""

        // ---- device ----
        @get:JvmName("udiValue")
        val udi: String get() = udi()
        fun udi(): String = prefs.getString("udi", "") ?: ""
        fun getUdi() = udi()
        fun udid() = udi()
        fun setUdi(value: String) = prefs.edit().putString("udi", value).apply()

        @get:JvmName("qidValue")
        val qid: String get() = qid()
        /**
         * With no qid saved, the channel name default is returned.
         */
        fun qid(): String = prefs.getString("qid", channel) ?: channel
        fun getQid() = qid()
        fun setQid(value: String) = prefs.edit().putString("qid", value).apply()

        @get:JvmName("deviceIdValue")
        val deviceId: String get() = deviceId()
        /**
         * The ANDROID_ID of the device, or empty when the system returns none.
         */
        fun deviceId(): String =
            Settings.Secure.getString(BaseApplication.app.contentResolver, Settings.Secure.ANDROID_ID) ?: ""
        fun getDeviceId() = deviceId()

        // IMEI is not readable by apps on current Android.
        @get:JvmName("imeiValue")
        val imei: String get() = imei()
        fun imei() = ""
        fun getImei() = imei()

        @get:JvmName("uuidValue")
        val uuid: String get() = uuid()
        fun uuid(): String {
            // The first call creates a random UUID and saves it; later calls return the saved one,
            // so it stays fixed until the preferences are cleared.
            val saved = prefs.getString("uuid", "")
            if (!saved.isNullOrEmpty()) return saved
            val created = UUID.randomUUID().toString()
            prefs.edit().putString("uuid", created).apply()
            return created
        }
        fun getUuid() = uuid()

        // ---- user ----
        fun userId(): Int = prefs.getInt("user_id", 0)
        /**
         * userId gives 0 when none is saved, and uid turns that into the string 0.
         */
        fun getUserId() = userId()
        fun setUserId(id: Int) = prefs.edit().putInt("user_id", id).apply()
        fun setUserName(name: String) = prefs.edit().putString("user_name", name).apply()
        fun setHeadImg(url: String) = prefs.edit().putString("head_img", url).apply()
        fun setBindPhone(phone: String) = prefs.edit().putString("bind_phone", phone).apply()
        fun setBindWx(wx: String) = prefs.edit().putString("bind_wx", wx).apply()

        @get:JvmName("uidValue")
        val uid: String get() = uid()
        fun uid() = userId().toString()
        fun getUid() = uid()

        @get:JvmName("inviteCodeValue")
        val inviteCode: String get() = inviteCode()
        fun inviteCode(): String = prefs.getString("invite_code", "") ?: ""
        fun getInviteCode() = inviteCode()
        fun getInvitationCode() = inviteCode()
        fun setInviteCode(code: String) = prefs.edit().putString("invite_code", code).apply()

        @get:JvmName("genderValue")
        val gender: Int get() = gender()
        /**
         * Stored under the key sex, and 0 when unset.
         */
        fun gender() = prefs.getInt("sex", 0)
        fun getGender() = gender()
        fun sex() = gender()

        /** Stored by MineService as (member == 1): false while the user is a tourist. */
        fun setMember(member: Boolean) = prefs.edit().putBoolean("tourist", !member).apply()

        // Every login check answers "needs login": true for a tourist.
        fun needLogin() = prefs.getBoolean("tourist", true)
        /**
         * These aliases share needLogin's key tourist: with nothing saved they are true, and
         * setMember(true) makes them false.
         */
        fun needsLogin() = needLogin()
        fun isLoggedOut() = needLogin()
        fun isPhoneLogin() = needLogin()

        fun setOpenId(openId: String) = prefs.edit().putString("open_id", openId).apply()
        fun saveOpenId(openId: String) = setOpenId(openId)
        fun setAccessToken(token: String) = prefs.edit().putString("access_token", token).apply()
        fun saveNetPhone(phone: String) = prefs.edit().putString("net_phone", phone).apply()

        // ---- mode: the cloud-controlled ("yunkong", GS) mode shows the plain store build ----
        fun setGsMode(gs: Boolean) = prefs.edit().putBoolean("gs_mode", gs).apply()
        /**
         * Off by default; setGsMode(true) turns every check from here to isFrequentlyHidden true
         * together.
         */
        fun isCloudControlled() = prefs.getBoolean("gs_mode", false)
        fun isRestrictedMode() = isCloudControlled()
        fun isStoreVersion() = isCloudControlled()
        fun isAdDisabled() = isCloudControlled()
        fun isCoin() = isCloudControlled()
        fun isHwTheme() = isCloudControlled()
        fun isInviteCodeHidden() = isCloudControlled()
        fun isFrequentlyHidden() = isCloudControlled()

        // ---- runtime flags ----
        val keepLiveRefresh = AtomicBoolean(false)
        /**
         * These flags live only in memory and can be tested and set atomically across threads.
         * getInstallDialogShown returns the flag object itself, not its value, so callers change
         * the same state.
         */
        val gdtInstallDialogShowing = AtomicBoolean(false)
        fun getInstallDialogShown() = gdtInstallDialogShowing

        // ---- push: where the app was opened from and what to open ----
        var source: String = "none"
        var jumpUri: String = ""
        /**
         * getPushSource and getPushUrl are properties over source and jumpUri, whose defaults are
         * none and empty; the setPush functions write the same two fields.
         */
        var getPushSource: String
            get() = source
            set(value) { source = value }
        var getPushUrl: String
            get() = jumpUri
            set(value) { jumpUri = value }
        fun setPushFrom(from: String) { source = from }
        fun setPushContent(content: String) { jumpUri = content }
        /**
         * 1 only when the source is exactly push, otherwise 0.
         */
        fun pushStatus() = if (source == "push") 1 else 0

        // ---- location ----
        /** "cityCode#cityName", as the main page stores it after a location fix. */
        fun getLocation(): String = prefs.getString("location_info", "") ?: ""
        fun setLocation(lonLat: String) = prefs.edit().putString("location", lonLat).apply()

        // ---- nav ----
        /** Built-in bottom tabs, in the server's {"data":[...]} form. */
        fun defaultNavJson(): String = "{\"data\":[" +
            "{\"name\":\"走路\",\"path\":\"/module_walk/index\"}," +
            "{\"name\":\"任务\",\"path\":\"/module_task/index?url=${H5Urls.taskUrl}\"}," +
            "{\"name\":\"我的\",\"path\":\"/module_mine/index\"}]}"
    }
}
