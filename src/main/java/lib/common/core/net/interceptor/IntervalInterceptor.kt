/*
 * The interceptor loops over chain.proceed and catches only IOException. Each failure is rethrown
 * once the retry budget is spent or isConnected reports no network. Otherwise the thread sleeps
 * and the same request is sent again. Instances come only from Builder.
 */
package lib.common.core.net.interceptor

import android.content.Context
import android.net.ConnectivityManager
import java.io.IOException
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Retries a request that fails with an IOException: up to count more tries, interval ms apart,
 * and only while the device has a network.
 */
class IntervalInterceptor private constructor(
    private val context: Context,
    private val interval: Long,
    private val count: Int,
) : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        // tries counts retries, not attempts. With count 1 a request is sent at most twice, and
        // with count 0 or less it is never retried.
        var tries = 0
        while (true) {
            try {
                return chain.proceed(chain.request())
            } catch (e: IOException) {
                if (tries >= count || !isConnected()) throw e
                tries++
                Thread.sleep(interval)
            }
        }
    }

    private fun isConnected(): Boolean {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
            ?: return true
        return manager.activeNetworkInfo?.isConnected ?: false
    }

    class Builder {
        /**
         * Defaults are one retry after 1000 ms.
         */
        private var interval = 1000L
        private var count = 1

        fun interval(ms: Long) = apply { interval = ms }

        fun count(times: Int) = apply { count = times }

        fun build(context: Context) = IntervalInterceptor(context.applicationContext ?: context, interval, count)
    }
}
