/*
 * Pairs a request and a response interceptor, each created on first access.
 */
package com.base.common.repository.http.okhttp

class KueHttpInterceptors {
    val request: RequestInterceptor by lazy {
        RequestInterceptor()
    }

    val response: ResponseInterceptor by lazy {
        ResponseInterceptor()
    }
}
