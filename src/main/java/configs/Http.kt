/*
 * One CustomOkHttp is shared by the whole app and configured with ApiUrls.apiUrl as its base URL
 * the first time any of these forms is used. Every form returns that same client, whatever context
 * it is given.
 */
package configs

import android.content.Context
import app.network.ApiUrls
import com.base.common.repository.http.okhttp.CustomOkHttp

/*
 * The app's one HTTP client, CustomOkHttp.default, with the API as its base URL; the other names
 * below are the forms its callers use.
 */
private val client: CustomOkHttp by lazy {
    CustomOkHttp.default.apply {
        configure { baseUrl = ApiUrls.apiUrl }
    }
}

fun customOkHttp(context: Context) = client
fun httpConfig(context: Context) = client
fun httpClient(context: Context) = client
fun getOkHttp(context: Context) = client
fun getClient(context: Context) = client
fun okHttp(context: Context) = client
fun customHttp(context: Context) = client
fun kue(context: Context) = client

/**
 * The JvmName keeps this extension from compiling to customOkHttp(Context), a signature the
 * top-level function above already has.
 */
@JvmName("customOkHttpOf")
fun Context.customOkHttp() = client
@JvmName("getCustomOkHttpOf")
fun Context.getCustomOkHttp() = client
@JvmName("kueHttpOf")
fun Context.kueHttp() = client

val Context.httpClient: CustomOkHttp
    @JvmName("httpClientProperty") get() = client

/** Where the fallback hosts of the API host are listed, for DynamicUrlInterceptor (CacheState.init). */
fun hostListUrls() = listOf(ApiUrls.rootUrl, ApiUrls.fallbackUrl).distinct().map { it + "api/hosts" }
