/*
 * Sends form posts over OkHttp to several base URLs in turn until one succeeds. init builds the
 * shared client with 15-second connect, read and write timeouts and the given interceptors.
 * postForm uses that client. If init was never called, postForm creates a bare OkHttpClient on
 * first use, which has none of those interceptors or timeouts.
 */
package stockx.http

import android.content.Context
import java.io.IOException
import java.util.concurrent.TimeUnit
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * The SDKs' own HTTP client. Calls go to a list of roots in turn (failover): the first root that
 * answers with a 2xx status gives the result.
 */
object StockHttp {
    private var env = 0
    private var client: OkHttpClient? = null

    fun init(
        context: Context,
        env: Int,
        failoverInterceptors: List<Interceptor>,
        interceptors: List<Interceptor>,
        networkInterceptors: ArrayList<Interceptor>,
    ) {
        this.env = env
        val builder = OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(15, TimeUnit.SECONDS)
            .writeTimeout(15, TimeUnit.SECONDS)
        // Application interceptors run in the order they are added, so the failover interceptors
        // wrap the others: they see each request first and its response last.
        failoverInterceptors.forEach { builder.addInterceptor(it) }
        interceptors.forEach { builder.addInterceptor(it) }
        networkInterceptors.forEach { builder.addNetworkInterceptor(it) }
        client = builder.build()
    }

    /** Posts a form to root + path for each root in turn; the body of the first 2xx answer, or null. */
    fun postForm(roots: List<String>, path: String, params: Map<String, String>): String? {
        val http = client ?: OkHttpClient().also { client = it }
        val form = FormBody.Builder().apply { params.forEach { (k, v) -> add(k, v) } }.build()
        // Empty roots are skipped and duplicates are tried once. For roots ["", A, A, B] the post
        // goes to A, and then to B only if A failed. The same form body is sent to every root.
        for (root in roots.filter { it.isNotEmpty() }.distinct()) {
            val request = try {
                Request.Builder().url(root + path).post(form).build()
            } catch (e: IllegalArgumentException) {
                // A root that doesn't form a valid URL makes the builder throw here, and that root
                // is skipped instead of ending the loop.
                continue
            }
            try {
                // execute blocks the calling thread. A non-2xx answer is closed by use and the
                // loop goes on, and so does an IOException. A 2xx answer with no body gives an
                // empty string.
                http.newCall(request).execute().use { response ->
                    if (response.isSuccessful) return response.body?.string() ?: ""
                }
            } catch (e: IOException) {
            }
        }
        // Reached when no root is left after filtering or every root failed.
        return null
    }
}
