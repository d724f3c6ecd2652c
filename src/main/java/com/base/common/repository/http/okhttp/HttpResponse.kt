package com.base.common.repository.http.okhttp

import okhttp3.Response

/**
 * Wraps one HTTP result together with the config that produced it, so a handler can replay the
 * request through sendRedirect.
 */
data class HttpResponse(
    var http: CustomOkHttp = CustomOkHttp.getInstanceHolder(),
    var data: String = "",
    var state: Int = 200,
    var stateText: String = "",
    var headers: Unit?,
    var config: RequestConfig,
    var okHttpResponse: Response?,
    var extensions: MutableMap<String, Any> = mutableMapOf()
) {
    /**
     * 手动重定向时调用
     */
    fun sendRedirect() {
        // Held in a local: inside the blocks below, the request's own config (its base URL) would win.
        val config = config
        if (config.method == "POST") {
            // Re-sends to config.url with the original data; any method other than POST is
            // replayed as GET.
            http.post {
                this.url = config.url
                // The cast throws ClassCastException unless config is a
                // CustomOkHttp.RequestWrapper.
                this.data = (config as CustomOkHttp.RequestWrapper).data
            }
        } else {
            http.get {
                this.url = config.url
                this.data = (config as CustomOkHttp.RequestWrapper).data
            }
        }
    }
}
