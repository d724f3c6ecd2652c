// Stand-in for the outside ad SDK: init and install; answers come from AdSettings.
package ads.core

import android.app.Activity
import android.app.Application

object AdManager {
    @Volatile
    var initialized = false
        private set
    private var config: StockInitConfig? = null

    fun init(app: Application, config: StockInitConfig) {
        this.config = config
        initialized = true
    }

    fun init() {
        initialized = true
    }

    fun currentActivity(): Activity? = config?.activityProvider?.currentActivity()

    /** The ad APK downloaded and not yet installed, or null (the default). */
    fun downloadedApk(): GdtApk? = AdSettings.downloadedApk

    fun install(apk: GdtApk) {
        AdSettings.installed.add(apk)
        if (AdSettings.downloadedApk == apk) AdSettings.downloadedApk = null
    }
}
