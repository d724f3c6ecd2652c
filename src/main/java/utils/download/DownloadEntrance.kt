/*
 * Turns an ad or activity link into an action: downloading an APK, opening an app store or app
 * link, or routing inside the app. downloadAPK reads the link's query parameters and branches on
 * type: 1 goes through DownloadAPKReceiver.checkInstall with two lambdas (one records
 * ACTIVITY_APK_* settings and calls open, the other starts a DownloadApkUtils download). Type 2
 * goes to jumpBrowser, and other links go to jumpBrowser or routeToModule depending on downtype.
 * The isDownloading flag is shared across calls on one instance, set by the download listener and
 * cleared by resetDownloading.
 */
package utils.download

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.widget.Toast
import com.base.common.Custom
import configs.configSharedPreferences
import lib.base.common.log.Logger
import lib.base.common.router.AdPresenter
import app.network.ActivityProvider
import routes.dispatchRoute
import app.analytics.HealthRouter
import app.support.ChannelProvider
import app.support.RingPlayer
import java.net.URLDecoder
import service.OnBottomNavigationSelected

/**
 * Keep one instance per screen or flow if the duplicate-download guard must hold, since the flag
 * lives on the instance.
 */
class DownloadEntrance {
    // 是否正在下载
    private var isDownloading = false

    /**
     * downtype selects the fallback "from" value, which source value is saved, and how links
     * without type 1 or 2 are handled. downloadcallback is passed on to checkInstall/open or
     * jumpBrowser, and is not called on the routeToModule paths.
     */
    fun downloadAPK(
        context: Context,
        downtype: String,
        url: String,
        downloadFrom: String,
        sspName: String,
        strategyId: Int,
        downloadcallback: () -> Unit = {} //下载结束回调
    ) {
        val uri = Uri.parse(url)
        // Opaque URIs (scheme-specific part not starting with "/") can't be queried for
        // parameters, so they skip to the fallback branch below.
        if (uri != null && uri.isHierarchical) {
            val type = uri.getQueryParameter("type")
            if (type == "1") {//Apk下载url
                // The flag only becomes true in onStart, so this check blocks a second tap only
                // after the first download has reported its start.
                if (isDownloading) {
                    Toast.makeText(context, "已开始下载", Toast.LENGTH_LONG).show()
                    return
                }
                // When the link carries a from parameter, every downtype gets that value. The when
                // below only changes the fallback used when it is absent.
                var from = uri.getQueryParameter("from") ?: "lele" //网盟名称
                // getQueryParameter already decodes once, so this is a second decode: a=%253A
                // yields "%3A" and then ":". An empty value stays empty, and a missing one becomes
                // "".
                val wake = uri.getQueryParameter("a")?.run {
                    if (length > 0) URLDecoder.decode(this) else this
                } ?: ""
                val packageName = uri.getQueryParameter("package") ?: "com.rr.walk"
                val campaignId = uri.getQueryParameter("campaignId") ?: ""
                when (downtype) {
                    "ActivityAdapter" -> from = uri.getQueryParameter("from") ?: "dongdong"
                    "WVJBWebViewHelper" -> {
                    }
                }

                // Settings keys are prefixed with the package name, e.g. package p gives
                // "p|ACTIVITY_APK_FROM", so records for different packages don't overwrite each
                // other.
                DownloadAPKReceiver.checkInstall(context, packageName, downloadcallback, {
                    val editor = configSharedPreferences(Custom.getLazyInstance())
                        .edit()
                    // Link-driven callers store the link's from value. All other callers store the
                    // downloadFrom argument.
                    when (downtype) {
                        "ActivityAdapter", "WVJBWebViewHelper" ->
                            editor.putString("$packageName|ACTIVITY_APK_FROM", from)
                        else ->
                            editor.putString("$packageName|ACTIVITY_APK_FROM", downloadFrom)
                    }
                    editor.putString("$packageName|ACTIVITY_APK_FROM_SSPNAME", sspName)
                    editor.putInt("$packageName|ACTIVITY_APK_FROM_STRATEGYID", strategyId)
                    editor.putString("$packageName|ACTIVITY_APK_PACKAGE", packageName)
                    editor.putString("$packageName|ACTIVITY_APK_WAKE", wake)
                    editor.putString("$packageName|ACTIVITY_APK_CAMPAIGN_ID", campaignId)
                    // apply() writes asynchronously, but the in-memory values are visible to
                    // readers of the same preferences at once, before open runs.
                    editor.apply()
                    DownloadAPKReceiver.open(wake, this, packageName, false, downloadcallback)

                }) {
                    // The download gets the full original URL, query parameters included.
                    val downloadApkUtils = DownloadApkUtils.Builder()
                        .setContext(context)
                        .setUrl(url)
                        .build()
                    downloadApkUtils.setDownloadListener(object : DownloadListener() {
                        override fun onProgress(
                            totalSize: Int,
                            currentSize: Int,
                            errorMessage: String
                        ) {
                            when (downtype) {
                                "DspRewardVideoActivity", "ZMRewardVideoActivity" -> {
                                }
                                "DspSdkAd", "LinkAd" -> {
                                }
                                "ActivityAdapter", "WVJBWebViewHelper" -> {
                                }
                            }
                        }

                        override fun onComplete() {
                            // Clearing the flag first lets a new download start even if the
                            // settings writes below throw.
                            isDownloading = false
                            Logger.tag("DownloadEntrance")
                                .debug("simpleName=$downtype , downloadFrom=$downloadFrom , packageName=$packageName , campaignId=$campaignId , url=$url")
                            // Same record as the ACTIVITY_APK_* set but under DOWNLOAD_APK_* keys,
                            // written only after a finished download.
                            val editor = configSharedPreferences(Custom.getLazyInstance())
                                .edit()
                            when (downtype) {
                                "ActivityAdapter", "WVJBWebViewHelper" ->
                                    editor.putString("$packageName|DOWNLOAD_APK_FROM", from)
                                else ->
                                    editor.putString("$packageName|DOWNLOAD_APK_FROM", downloadFrom)
                            }
                            editor.putString(
                                "$packageName|DOWNLOAD_APK_SSPNAME",
                                sspName
                            )
                            editor.putInt(
                                "$packageName|DOWNLOAD_APK_STRATEGYID",
                                strategyId
                            )
                            editor.putString("$packageName|DOWNLOAD_APK_PACKAGE", packageName)
                            editor.putString("$packageName|DOWNLOAD_APK_WAKE", wake)
                            editor.putString("$packageName|DOWNLOAD_APK_CAMPAIGN_ID", campaignId)
                            editor.apply()
                            when (downtype) {
                                "DspRewardVideoActivity", "ZMRewardVideoActivity" -> {
                                }
                                "DspSdkAd", "LinkAd" -> {
                                }
                                "ActivityAdapter", "WVJBWebViewHelper" -> {
                                }
                            }
                        }

                        override fun onError(statusCode: Int, errorMessage: String) {
                            // The guard is released on failure so the user can retry with another
                            // tap.
                            isDownloading = false
                            Toast.makeText(context, "下载失败", Toast.LENGTH_LONG).show()
                            when (downtype) {
                                "DspRewardVideoActivity", "ZMRewardVideoActivity" -> {
                                }
                                "DspSdkAd", "LinkAd" -> {
                                }
                                "ActivityAdapter", "WVJBWebViewHelper" -> {
                                }
                            }
                        }

                        override fun onCancel() {
                            when (downtype) {
                                "DspRewardVideoActivity", "ZMRewardVideoActivity" -> {
                                }
                                "DspSdkAd", "LinkAd" -> {
                                }
                                "ActivityAdapter", "WVJBWebViewHelper" -> {
                                }
                            }
                            // Cancel also releases the guard, so a new download can begin.
                            isDownloading = false
                        }

                        override fun onStart() {
                            // Only here does the guard turn on; the toast matches the one shown
                            // when a repeat tap is blocked.
                            isDownloading = true
                            Toast.makeText(context, "已开始下载", Toast.LENGTH_LONG).show()
                            when (downtype) {
                                "DspRewardVideoActivity", "ZMRewardVideoActivity" -> {
                                }
                                "DspSdkAd", "LinkAd" -> {
                                }
                                "ActivityAdapter", "WVJBWebViewHelper" -> {
                                }
                            }
                        }
                    })
                    // The listener is attached before starting so that onStart and later callbacks
                    // reach it.
                    downloadApkUtils.startDownload()
                }
            } else if (type == "2") {//应用商城url
                // Same double-decoded wake link as in the type 1 branch.
                val wake = uri.getQueryParameter("a")?.run {
                    if (length > 0) URLDecoder.decode(this) else this
                } ?: ""
                val packageName = uri.getQueryParameter("package") ?: "com.rr.walk"
                if (ChannelProvider.isAppInstalled(context, packageName)) {
                    jumpBrowser(context, wake, downloadcallback)
                } else {
                    jumpBrowser(context, "market://details?id=$packageName", downloadcallback)
                }
            } else {
                // Hierarchical links without type 1 or 2 are routed in-app only for
                // ActivityAdapter. Every other downtype opens them externally.
                when (downtype) {
                    "ActivityAdapter" -> routeToModule(url)
                    else -> jumpBrowser(context, url)
                }
            }
        } else {
            // Only these downtypes act on opaque links. Any other downtype returns without doing
            // anything.
            when (downtype) {
                "LinkAd", "DspSdkAd" -> {
                    jumpBrowser(context, url)
                }
                "ActivityAdapter" -> {
                    routeToModule(url)
                }
            }
        }
    }

    /**
     * 浏览器打开
     */
    private fun jumpBrowser(
        context: Context?,
        urlString: String?,
        downloadcallback: () -> Unit = {}
    ) {
        // A null URL does nothing and skips the callback.
        urlString?.let {
            try {
                val intent = Intent(Intent.ACTION_VIEW, Uri.parse(it))
                // With a null context no activity starts, yet the callback below still runs.
                context?.startActivity(intent)
                downloadcallback()
            } catch (e: Throwable) {
                // Parse or launch errors, such as no activity handling the intent, are logged and
                // the callback is skipped.
                Logger.tag("DownloadEntrance").error(e)
            }
        }
    }

    /**
     * 跳转到对应模块页面
     */
    private fun routeToModule(url: String) {
        // The alert sound plays for every route, before navigation is decided.
        RingPlayer.playAlertSound()
        when {
            // Bottom-tab module paths are matched by prefix, while the guide checks below match
            // anywhere in the URL.
            url.startsWith("/module_task") || url.startsWith("/module_walk") || url.startsWith("/module_news")
                    || url.startsWith("/module_mine") -> {
                // The app returns to the main screen first, so the tab switch applies there and
                // not on whatever page is on top.
                if (AdPresenter.currentRoute() != ActivityProvider.mainRoutePath()) {
                    AdPresenter.returnTo(ActivityProvider.mainRoutePath())
                }
                (AdPresenter.getService("/main/service") as? OnBottomNavigationSelected)?.run {
                    dispatchRoute(this, url)
                }
            }
            // Any URL containing this path opens the fixed guide route, and the rest of the URL is
            // ignored.
            url.contains("/camera/guide") -> AdPresenter.navigate("/camera/guide")
            url.contains("/module_health/guide") -> AdPresenter.navigate(
                HealthRouter.route
            )
            else -> AdPresenter.navigate(
                "/module_task/page",
                mapOf("url" to url)
            )
        }
    }

    /**
     * 重置下载状态
     */
    fun resetDownloading() {
        // Clears the guard without any listener callback, so a new download can start even if the
        // previous one never reported an end.
        isDownloading = false
    }
}
