// Stand-in for Umeng's UMConfigure (com.umeng.umsdk:common 9.5.4 is served, but its bytecode fails JVM verification): keeps the init values.
package com.umeng.commonsdk

import android.content.Context

object UMConfigure {
    const val DEVICE_TYPE_PHONE = 1

    var appKey: String? = null
        private set
    var channel: String? = null
        private set
    var loggingOn = false
        private set

    @JvmStatic
    fun init(context: Context?, appKey: String?, channel: String?, deviceType: Int, pushSecret: String?) {
        // Only the key and channel are kept here; the library's init also starts its SDK.
        this.appKey = appKey
        this.channel = channel
    }

    @JvmStatic
    fun setLogEnabled(enabled: Boolean) {
        loggingOn = enabled
    }
}
