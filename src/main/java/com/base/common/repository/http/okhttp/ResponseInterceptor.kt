/*
 * Stores response handlers in the order use is called; each pairs a callback receiving the
 * HttpResponse with a failure callback that defaults to a no-op.
 */
package com.base.common.repository.http.okhttp

import java.util.ArrayList

class ResponseInterceptor {
    data class ResponseHandler(
        val fulfilled: (config: HttpResponse) -> Unit,
        val rejected: () -> Unit = {}
    )

    val handlers: ArrayList<ResponseHandler> by lazy { ArrayList() }

    /**
     * 拦截器中的拦截处理器
     */
    fun use(
        fulfilled: (config: HttpResponse) -> Unit,
        rejected: () -> Unit = {}
    ) : ResponseHandler{
        val handler = ResponseHandler(fulfilled, rejected)
        this.handlers.add(handler)
        return handler
    }
}
