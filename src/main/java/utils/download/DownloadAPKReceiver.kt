/*
 * Carries attribution values for a downloaded APK across its installation, then launches the
 * installed app. Values are read from "<package>|DOWNLOAD_APK_*" preference keys. When a
 * package-added or package-replaced broadcast arrives and the stored package matches, onReceive
 * copies them to "<package>|ACTIVITY_APK_*" keys, calls open and clears the download keys. open
 * starts the stored wake URI, or else the app's launch intent, through a PendingIntent and then
 * clears the activity keys. checkInstall is a separate helper that branches on whether a package
 * is installed.
 */
package utils.download

import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.net.Uri
import com.base.common.Custom
import configs.preferences

class DownloadAPKReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context?, intent: Intent?) {

        if (intent == null)
            return

        // All other broadcast actions are ignored.
        if (intent.action == Intent.ACTION_PACKAGE_ADDED || intent.action == Intent.ACTION_PACKAGE_REPLACED) {
            val dataString = intent.dataString ?: ""
            var packageName = dataString

            // Package broadcasts carry data like "package:com.example.app", and the text after the
            // first colon gives "com.example.app". Without a colon, the whole string is used.
            if (dataString.contains(":")) {
                packageName = dataString.substring(dataString.indexOf(":") + 1, dataString.length)
            }

            // A missing key reads as "" and an absent int as 0.
            val fromlive = preferences(Custom.appContext).getString("${packageName}|DOWNLOAD_APK_FROM", "") ?: ""

            val packageStored = preferences(Custom.appContext).getString("${packageName}|DOWNLOAD_APK_PACKAGE", "") ?: ""

            val campaignId = preferences(Custom.appContext).getString("${packageName}|DOWNLOAD_APK_CAMPAIGN_ID", "") ?: ""

            // Values are copied and the app opened only when the stored package equals the
            // installed one. A mismatch or a missing record goes straight to cleanup.
            if (packageName == packageStored) {
                val sspName = preferences(Custom.appContext).getString("${packageName}|DOWNLOAD_APK_SSPNAME", "") ?: ""
                val strategyId = preferences(Custom.appContext).getInt("${packageName}|DOWNLOAD_APK_STRATEGYID", 0)
                val wakeOn = preferences(Custom.appContext).getString("${packageName}|DOWNLOAD_APK_WAKE", "")
                // apply updates the in-memory preferences at once and writes to disk later.
                preferences(Custom.appContext).edit().run {
                    putString("${packageName}|ACTIVITY_APK_FROM", fromlive)
                    putString("${packageName}|ACTIVITY_APK_FROM_SSPNAME", sspName)
                    putInt("${packageName}|ACTIVITY_APK_FROM_STRATEGYID", strategyId)
                    putString("${packageName}|ACTIVITY_APK_PACKAGE", packageName)
                    putString("${packageName}|ACTIVITY_APK_WAKE", wakeOn)
                    putString("${packageName}|ACTIVITY_APK_CAMPAIGN_ID", campaignId)
                    apply()
                }
                // With a null context, the app is not opened, but the cleanup below still runs.
                context?.run {
                    open(wakeOn, context, packageName, true)
                }
            }
            // The download keys are removed whether or not the package matched, so each stored
            // record is acted on at most once.
            preferences(Custom.appContext).edit().run {
                remove("${packageName}|DOWNLOAD_APK_FROM")
                remove("${packageName}|DOWNLOAD_APK_SSPNAME")
                remove("${packageName}|DOWNLOAD_APK_STRATEGYID")
                remove("${packageName}|DOWNLOAD_APK_PACKAGE")
                remove("${packageName}|DOWNLOAD_APK_WAKE")
                remove("${packageName}|DOWNLOAD_APK_CAMPAIGN_ID")
                apply()
            }

        }

    }

    companion object {
        /**
         * Holds the installCallback from the latest checkInstall call. Each call replaces it.
         */
        var installSucCallback = {}
        fun checkInstall(context: Context,
                         packageName: String,
                         installCallback: () -> Unit = {},
                         yes: Context.() -> Unit,
                         no: Context.() -> Unit) {
            installSucCallback = installCallback
            // getPackageInfo throws when the package is not installed, and any exception here is
            // treated as not installed.
            val isInstalled = try {
                context.packageManager.getPackageInfo(packageName, 0)
                true
            } catch (e: Exception) {
                e.printStackTrace()
                false
            }
            // The chosen branch runs with the given context as its receiver.
            if (isInstalled) {
                yes.invoke(context)
            } else {
                no.invoke(context)
            }
        }

        fun open(url: String?
                 , context: Context
                 , packageName: String
                 , receiver: Boolean
                 , openCallback: () -> Unit = {}) {

            var sspName = preferences(Custom.appContext).getString("${packageName}|ACTIVITY_APK_FROM_SSPNAME", "") ?: ""
            val strategyId = preferences(Custom.appContext).getInt("${packageName}|ACTIVITY_APK_FROM_STRATEGYID", 0)
            val campaignId = preferences(Custom.appContext).getString("${packageName}|ACTIVITY_APK_CAMPAIGN_ID", "") ?: ""

            var rType = preferences(Custom.appContext).getString("${packageName}|ACTIVITY_APK_FROM", "")

            var storePkg = preferences(Custom.appContext).getString("${packageName}|ACTIVITY_APK_PACKAGE", "")

            // A null or empty url means the app is started through its launch intent. Otherwise
            // the url is opened as a data URI.
            val uri = if (url == null || url.isEmpty()) null else Uri.parse(url)
            try {
                if (uri != null) {
                    val intent = Intent()
                    intent.data = uri
                    // NEW_TASK is needed because the context may be a receiver's context rather
                    // than an Activity.
                    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    val pi = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE)
                    pi?.send()
                    openCallback()
                } else {
                    //启动应用
                    val launchIntent = context.packageManager.getLaunchIntentForPackage(packageName)
                    launchIntent?.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    val pi = PendingIntent.getActivity(context, 0, launchIntent, PendingIntent.FLAG_IMMUTABLE)
                    pi?.send()
                    openCallback()
                }
            } catch (e: Exception) {
            }

            // The activity keys are cleared whether or not the launch succeeded, so a later open
            // for this package reads defaults.
            preferences(Custom.appContext).edit().run {
                remove("${packageName}|ACTIVITY_APK_FROM")
                remove("${packageName}|ACTIVITY_APK_FROM_SSPNAME")
                remove("${packageName}|ACTIVITY_APK_FROM_STRATEGYID")
                remove("${packageName}|ACTIVITY_APK_PACKAGE")
                remove("${packageName}|ACTIVITY_APK_WAKE")
                remove("${packageName}|ACTIVITY_APK_CAMPAIGN_ID")
                apply()
            }

        }

        const val APP_PACKAGE = "com.rr.walk"
    }
}
