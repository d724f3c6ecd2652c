/*
 * Decides whether to prompt for installing a downloaded ad APK. loadConfig must run first: it
 * reads the switch values for SLOT into the volatile fields, reporting the attempt and its
 * success. It then posts the dialog style when canShow holds and an APK is waiting. canShow
 * compares the stored show count with maxShows, and checkGdtApk uses the same gate for callers
 * that want the APK itself.
 */
package utils

import ads.core.AdManager
import ads.core.AdSwitch
import ads.core.GdtApk
import app.analytics.GdtxazEvents
import com.base.common.Custom
import com.jeremyliao.liveeventbus.LiveEventBus
import configs.sharedPrefs

/**
 * The install prompt for an ad APK that was downloaded but not installed. Its config (on/off,
 * dialog style, how many times it may show) comes from the ad SDK's switch for SLOT; the APK from
 * the ad SDK. When both allow it, loadConfig posts "update_gdtinstall" with the dialog style.
 */
class GdtInstallUtil private constructor() {
    /**
     * The fields are volatile so that values written by loadConfig are seen by threads that later
     * call canShow.
     */
    @Volatile
    private var enabled = false
    @Volatile
    private var dialogStyle = 1
    @Volatile
    private var maxShows = 1

    fun loadConfig() {
        GdtxazEvents.reportAction(GdtxazEvents.GDTXAZ_API_APPLY)
        enabled = AdSwitch.isEnabled(SLOT)
        // A missing or non-numeric value falls back to 1: "2" gives 2, "abc" gives 1.
        dialogStyle = AdSwitch.getConfigValue(SLOT, "dialog_style")?.toIntOrNull() ?: 1
        maxShows = AdSwitch.getConfigValue(SLOT, "max_times")?.toIntOrNull() ?: 1
        GdtxazEvents.reportAction(GdtxazEvents.GDTXAZ_API_APPLY_SUCCESS)
        // The APK is checked after the config, so a waiting APK alone never triggers the event.
        if (canShow() && getApk() != null) {
            LiveEventBus.get("update_gdtinstall", Int::class.java).post(dialogStyle)
        }
    }

    fun getApk(): GdtApk? = AdManager.downloadedApk()

    /** On, and shown fewer times than allowed (the count GdtInstallActivity keeps). */
    private fun canShow() =
        enabled && sharedPrefs(Custom.instance).getInt(SHOW_COUNT_KEY, 0) < maxShows

    companion object {
        const val SLOT = "gdt_install"
        const val SHOW_COUNT_KEY = "gdksdkdialog_uv_time"

        /**
         * Created once on first access; lazy's default mode synchronizes that creation.
         */
        val instance: GdtInstallUtil by lazy { GdtInstallUtil() }

        /** Calls back with the waiting APK, if any; with checkLimit, only while the prompt may show. */
        fun checkGdtApk(checkLimit: Boolean, callback: (GdtApk) -> Unit) {
            // Without checkLimit, both the switch and the show count are ignored and only the
            // APK's presence matters.
            if (checkLimit && !instance.canShow()) return
            instance.getApk()?.let(callback)
        }
    }
}
