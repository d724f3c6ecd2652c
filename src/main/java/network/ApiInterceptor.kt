/*
 * The token is read from TokenStore on every request, so a newly saved token applies to the next
 * call without rebuilding the client.
 */
package network

import app.network.TokenStore
import com.base.common.BaseApplication
import okhttp3.Interceptor
import okhttp3.Response

/**
 * Signs the user in on API calls: the stored login token goes out as the Authorization header
 * (AuthInterceptor saves a renewed one from the answer). Without a token the request goes as is.
 */
class ApiInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val token = TokenStore.token(BaseApplication.app)
        // An Authorization header set by the caller wins, and the stored token never replaces it.
        // An empty token adds nothing.
        if (token.isEmpty() || request.header("Authorization") != null) {
            return chain.proceed(request)
        }
        return chain.proceed(request.newBuilder().header("Authorization", token).build())
    }
}
