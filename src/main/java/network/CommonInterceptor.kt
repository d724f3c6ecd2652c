/*
 * The header map is built fresh from Constants for each request, so values that change while the
 * app runs reach the next call. Only headers the request lacks are added before it proceeds.
 */
package network

import configs.Constants
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Adds the app's identity to every request as headers: device (udi, qid), user (uid), app version,
 * channel and platform. Headers the request already carries are kept.
 */
class CommonInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val builder = request.newBuilder()
        val common = mapOf(
            "udi" to Constants.udi(),
            "qid" to Constants.qid(),
            "uid" to Constants.uid(),
            "version" to Constants.versionName(),
            "channel" to Constants.channel,
            "os" to "android",
        )
        // builder.header would replace an existing value, so each name is first checked on the
        // original request. This lets a caller override any of these for a single request.
        common.forEach { (name, value) ->
            if (request.header(name) == null) builder.header(name, value)
        }
        return chain.proceed(builder.build())
    }
}
