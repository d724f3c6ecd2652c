/*
 * Builds a ReportConfig and starts ReportSdk with it and two lambdas. Once init returns, it
 * reports the on event with sub-event i and the single param 0. LaunchCallbacks passes the launch
 * state and the user id from those lambdas to the SDK.
 */
package app.sdk

import android.app.Application
import bigdata.report.ReportCallback
import bigdata.report.ReportConfig
import bigdata.report.ReportSdk

/**
 * SDK 初始化。
 *
 * @param context             Application 级别的 Context
 * @param appid               appid
 * @param launchStateCallback 获取启动状态的回调
 * @param uidCallback         获取用户 ID 的回调
 */
object SdkInit {

    private const val DEFAULT_FLAG = 0

    fun initSdk(
        context: Application,
        appid: String,
        launchStateCallback: () -> String,
        uidCallback: () -> String,
    ) {
        val config = ReportConfig().apply {
            debug = false
            // Falls back in order: the report.root system property, then api.root, then the
            // built-in default. An unset property yields null, which moves the choice on to the
            // next source.
            baseUrl = System.getProperty("report.root") ?: System.getProperty("api.root") ?: "https://report.example"
            phone = ""
            appId = appid
        }

        ReportSdk.init(
            context,
            config,
            LaunchCallbacks(launchStateCallback, uidCallback),
        )

        // 上报 en=on 事件
        EventReporter.reportOn(SwitchValues.VALUE_I, listOf("0"))
    }

    /**
     * Each getter runs its lambda again, so the SDK gets the current value each time it asks.
     */
    private class LaunchCallbacks(
        private val launchStateCallback: () -> String,
        private val uidCallback: () -> String,
    ) : ReportCallback {

        override fun getLaunchState(): String {
            return launchStateCallback()
        }

        override fun getUid(): String {
            return uidCallback()
        }
    }
}
