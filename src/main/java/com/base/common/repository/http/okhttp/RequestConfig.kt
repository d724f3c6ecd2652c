/*
 * Implemented by DefaultRequestConfig. The default setter methods return the same object, so calls
 * can be chained.
 */
package com.base.common.repository.http.okhttp

/**
 * One request's settings, as the get{}/post{} blocks fill them in. The setter and call forms are the
 * names some callers use for the same properties. The token goes with every API call (see the
 * app's ApiInterceptor), so the auth and login flags only record what the caller asked for; the
 * loading and sign flags are likewise kept for the caller.
 */
interface RequestConfig {
    var timeout: Long
    var url: String
    var baseUrl: String
    var method: String
    var params: Map<String, Any?>
    var headers: MutableMap<String, String>
    var ignoreBody: Boolean
    var sync: Boolean
    var content: String
    var data: Any?
    var cacheKey: String
    var needAuth: Boolean
    var needSign: Boolean
    var isShowLoading: Boolean

    /** The base URL under the name some callers set. */
    var config: String
        get() = baseUrl
        set(value) {
            baseUrl = value
        }
    /**
     * needToken and needLogin both read and write needAuth, so setting any one of the three
     * changes all of them.
     */
    var needToken: Boolean
        get() = needAuth
        set(value) {
            needAuth = value
        }
    var needLogin: Boolean
        get() = needAuth
        set(value) {
            needAuth = value
        }

    fun setUrl(url: String): RequestConfig = apply { this.url = url }

    /** Keys are taken as strings, so a Map<Any, Any> fits as well. */
    fun setParams(params: Map<*, *>): RequestConfig = apply {
        // Keys become strings through toString, so 1 becomes "1". When two keys give the same
        // string, the later entry wins: {1:"a", "1":"b"} becomes {"1":"b"}.
        this.params = params.entries.associate { it.key.toString() to it.value }
    }

    fun params(params: Map<*, *>) = setParams(params)

    fun addParams(params: Map<*, *>): RequestConfig = apply {
        // Builds a new map in which incoming keys override existing ones: {a=1} plus {a=2, b=3}
        // gives {a=2, b=3}. The previous map is left unchanged.
        this.params = this.params + params.entries.associate { it.key.toString() to it.value }
    }

    /**
     * Keeps the given map itself, not a copy, so later edits through either reference show in
     * both.
     */
    fun headers(headers: MutableMap<String, String>): RequestConfig = apply { this.headers = headers }

    fun setNeedAuth(need: Boolean): RequestConfig = apply { needAuth = need }
    /**
     * Like setNeedLogin and the needToken and needLogin properties, this only sets needAuth.
     */
    fun setAuth(need: Boolean) = setNeedAuth(need)
    fun setNeedLogin(need: Boolean) = setNeedAuth(need)
    fun setNeedSign(need: Boolean): RequestConfig = apply { needSign = need }
    fun setShowLoading(show: Boolean): RequestConfig = apply { isShowLoading = show }
}
