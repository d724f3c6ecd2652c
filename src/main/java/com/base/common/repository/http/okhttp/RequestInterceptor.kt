/*
 * Stores request handlers in the order use is called; each pairs a callback receiving the request
 * config with a failure callback that defaults to a no-op.
 */
package com.base.common.repository.http.okhttp

import java.util.ArrayList

class RequestInterceptor {
    data class RequestHandler(
        val fulfilled: (config: RequestConfig) -> Unit,
        val rejected: () -> Unit = {}
    )

    /**
     * Created empty on first access.
     */
    val handlers: ArrayList<RequestHandler> by lazy { ArrayList() }

    /**
     * 拦截器中的拦截处理器
     */
    fun use(
        fulfilled: (config: RequestConfig) -> Unit,
        rejected: () -> Unit = {}
    ): RequestHandler {
        val handler = RequestHandler(fulfilled, rejected)
        this.handlers.add(handler)
        return handler
    }
}
