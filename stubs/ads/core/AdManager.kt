// Stand-in for the outside ad SDK: init and install; answers come from AdSettings.
package ads.core

import android.app.Activity
import android.app.Application
import android.view.ViewGroup
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData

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

    /** The slot's ad once loaded; a slot without an ad never answers. */
    fun adLiveData(slot: String): LiveData<AdResult> =
        MutableLiveData<AdResult>().apply { if (AdSwitch.isEnabled(slot)) postValue(AdResult(slot)) }

    fun getAdLiveData(slot: String) = adLiveData(slot)
    fun getAd(slot: String) = adLiveData(slot)
    fun getLiveData(slot: String) = adLiveData(slot)
    fun getAdData(slot: String) = adLiveData(slot)
    fun load(slot: String) = adLiveData(slot)
    fun loadAd(slot: String) = adLiveData(slot)
    val instance get() = this
    /** A shown ad is still up (a rewarded video plays until it is closed). */
    fun isBusy() = AdSettings.views.isNotEmpty()

    fun createAdView(result: AdResult, container: ViewGroup): AdView? = AdView(result.slot, container)
    fun showAd(result: AdResult, container: ViewGroup) = createAdView(result, container)
    fun show(result: AdResult, container: ViewGroup) = createAdView(result, container)
    fun shopAd(result: AdResult, container: ViewGroup) = createAdView(result, container)
    fun createBanner(result: AdResult, container: ViewGroup) = createAdView(result, container)
    fun createAdBuilder(result: AdResult, container: ViewGroup) = createAdView(result, container)
    fun createPresenter(result: AdResult, container: ViewGroup) = createAdView(result, container)

    fun installApk(apk: GdtApk) = install(apk)

    fun install(apk: GdtApk) {
        AdSettings.installed.add(apk)
        if (AdSettings.downloadedApk == apk) AdSettings.downloadedApk = null
    }
}
