/*
 * An OkHttp interceptor that rebuilds each outgoing request with two extra headers, the package
 * name and the result of networkType, and then passes the copy down the chain.
 */
package lib.common.core.net.interceptor

import android.content.Context
import android.net.ConnectivityManager
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Tells the server where the request comes from: the app's package and the current network type
 * ("wifi", "mobile", "none"), as request headers.
 */
class ContextInterceptor(context: Context) : Interceptor {
    /**
     * The application context is kept so that a passed activity is not held for the interceptor's
     * life. The passed context itself is used only when it has no application context.
     */
    private val context = context.applicationContext ?: context

    override fun intercept(chain: Interceptor.Chain): Response {
        // header() replaces any value of the same name that the request already carried.
        val request = chain.request().newBuilder()
            .header("package", context.packageName)
            .header("nw", networkType())
            .build()
        return chain.proceed(request)
    }

    private fun networkType(): String {
        val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val info = manager?.activeNetworkInfo
        return when {
            // No active network, or one that is not yet connected, counts as "none". Any connected
            // type other than Wi-Fi, ethernet for example, falls through to "mobile".
            info == null || !info.isConnected -> "none"
            info.type == ConnectivityManager.TYPE_WIFI -> "wifi"
            else -> "mobile"
        }
    }
}
