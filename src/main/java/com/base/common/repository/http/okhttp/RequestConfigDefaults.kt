/*
 * Shared mutable defaults; a timeout of 0 marks them as not yet set.
 */
package com.base.common.repository.http.okhttp

/**
 * The values every request starts from: a 30 s timeout and form-encoded bodies. init() fixes them
 * once; DefaultRequestConfig copies them.
 */
object RequestConfigDefaults {
    const val FORM = "application/x-www-form-urlencoded"
    var timeout = 0L
        private set
    val headers: MutableMap<String, String> = mutableMapOf()

    /**
     * Synchronized, so threads building their first configs at the same time still set the values
     * only once.
     */
    @Synchronized
    fun init() {
        if (timeout != 0L) return
        timeout = 30_000L
        headers["Content-Type"] = FORM
    }
}
