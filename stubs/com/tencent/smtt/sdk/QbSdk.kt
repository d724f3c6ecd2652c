// Stand-in for Tencent X5's QbSdk (com.tencent.tbs:tbssdk, not served): keeps the settings; pages use the system WebView.
package com.tencent.smtt.sdk

import android.content.Context

object QbSdk {
    var cellularDownload = false
        private set
    val tbsSettings = mutableMapOf<String, Any>()

    interface PreInitCallback {
        fun onCoreInitFinished()
        fun onViewInitFinished(isX5: Boolean)
    }

    @JvmStatic
    fun setDownloadWithoutWifi(allow: Boolean) {
        cellularDownload = allow
    }

    @JvmStatic
    fun initTbsSettings(settings: Map<String, Any>) {
        tbsSettings.putAll(settings)
    }

    /** No X5 core here: reports at once that the system WebView is used. */
    @JvmStatic
    fun initX5Environment(context: Context, callback: PreInitCallback?) {
        callback?.onCoreInitFinished()
        callback?.onViewInitFinished(false)
    }
}
