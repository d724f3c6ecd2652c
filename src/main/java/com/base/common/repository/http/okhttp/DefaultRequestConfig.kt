/*
 * Each instance starts from RequestConfigDefaults and owns its own header map.
 */
package com.base.common.repository.http.okhttp

import android.os.Looper

/**
 * A request's starting settings. A call made off the main thread runs synchronously and returns
 * its response; one made on the main thread is queued and answers through its handlers.
 */
class DefaultRequestConfig : RequestConfig {
    /**
     * Placed above the properties because Kotlin runs init blocks and property initializers in
     * declaration order. If it moved below them, timeout and headers would copy 0 and an empty map
     * before init() sets the defaults.
     */
    init {
        RequestConfigDefaults.init()
    }

    override var timeout: Long = RequestConfigDefaults.timeout
    override var url: String = ""
    override var baseUrl: String = ""
    override var method: String = "GET"
    override var params: Map<String, Any?> = emptyMap()
    /**
     * A copy, so editing one request's headers leaves the shared defaults alone.
     */
    override var headers: MutableMap<String, String> = HashMap(RequestConfigDefaults.headers)
    override var ignoreBody: Boolean = false
    /**
     * Decided by the thread that builds the config, not by the thread that later sends it.
     */
    override var sync: Boolean = Looper.myLooper() != Looper.getMainLooper()
    override var content: String = ""
    override var data: Any? = null
    override var cacheKey: String = ""
    override var needAuth: Boolean = false
    override var needSign: Boolean = false
    override var isShowLoading: Boolean = true
}
