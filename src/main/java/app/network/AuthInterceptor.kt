/*
 * Lets each request run, then reads the token headers of a successful response. A non-empty
 * Authorization header is stored with its expiry time through TokenStore, unless TokenIsExp is 1,
 * in which case the user is logged in as a tourist instead and, when TokenIsReal is 1, a toast
 * appears and an event on the "login" channel may be posted. The response from proceed is returned
 * to the caller as is.
 */
package app.network

import com.base.common.BaseApplication
import com.base.common.util.ToastUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import lib.base.common.log.Logger
import lib.base.common.router.AdPresenter
import java.io.EOFException
import java.nio.charset.Charset
import okhttp3.Interceptor
import okhttp3.Response
import okio.Buffer
import okio.GzipSource
import service.IMineService

class AuthInterceptor : Interceptor {

    companion object {
        private val UTF8_CHARSET: Charset = Charset.forName("UTF-8")
        /**
         * Process-wide flag: after the first "login" event is posted, only refresh requests post
         * it again.
         */
        private var loginExpiredShown = false

        // Looks at up to the first 16 code points of the first 64 bytes for control characters
        fun isPrintable(buffer: Buffer): Boolean {
            return try {
                val prefix = Buffer()
                // copyTo leaves the source buffer untouched, so the body stays readable
                // afterwards; the 64-byte cap bounds the work.
                buffer.copyTo(prefix, 0L, if (buffer.size < 64) buffer.size else 64L)
                for (i in 0..15) {
                    if (prefix.exhausted()) break
                    val codePoint = prefix.readUtf8CodePoint()
                    // Tab, newline and carriage return are whitespace and pass, so a
                    // pretty-printed JSON body counts as printable, while a byte such as 0x00
                    // fails.
                    if (Character.isISOControl(codePoint) && !Character.isWhitespace(codePoint)) {
                        return false
                    }
                }
                true
            } catch (e: EOFException) {
                // A read that runs past the copied bytes throws EOFException, which counts as not
                // printable.
                false
            }
        }
    }

    /**
     * Returns -1 for a null value and -2 for text that is not a number: "3600" gives 3600, "abc"
     * gives -2.
     */
    private fun parseLongOrDefault(value: String?): Long {
        return try {
            value?.toLong() ?: -1L
        } catch (e: NumberFormatException) {
            -2L
        }
    }

    /**
     * Same convention as parseLongOrDefault; at the TokenIsReal read a missing header also ends up
     * as -1, so only an exact 1 selects the toast branch.
     */
    private fun parseIntOrDefault(value: String?): Int {
        return try {
            value?.toInt() ?: -1
        } catch (e: NumberFormatException) {
            -2
        }
    }

    /**
     * Returns the body decoded as text, or a fixed placeholder message when there is no body, the
     * length is 0, the charset is null, or the bytes fail isPrintable. An unknown length of -1 is
     * not 0, so it still reaches the decoding branch.
     */
    private fun readResponseBody(response: Response): String {
        val body = response.body ?: return "没有responseBody"
        val len = body.contentLength()
        val source = body.source()
        // Buffers the whole body without consuming it; all later reads use clones of this buffer,
        // so the next reader still gets every byte.
        source.request(Long.MAX_VALUE)
        var buffer = source.buffer

        // Decompresses a clone into a fresh buffer; on any exception the compressed bytes are kept
        // and checked as they are.
        if ("gzip".equals(response.headers["Content-Encoding"], ignoreCase = true)) {
            try {
                GzipSource(buffer.clone()).use { gzippedResponseBody ->
                    buffer = Buffer()
                    buffer.writeAll(gzippedResponseBody)
                }
            } catch (_: Exception) {
            }
        }

        var charset: Charset? = UTF8_CHARSET
        val contentType = body.contentType()
        if (contentType != null) {
            // Uses the Content-Type charset parameter, with UTF-8 passed as the default.
            charset = contentType.charset(charset)
        }

        return if (len != 0L && charset != null && isPrintable(buffer)) {
            buffer.clone().readString(charset)
        } else if (len == 0L) {
            "contentLength 为0"
        } else if (charset == null) {
            "charset 未知"
        } else {
            "返回数据无法读取"
        }
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        Logger.tag("AcTokenInterceptor").log("enter AcTokenInterceptor url = ${chain?.request()?.url}")
        // The request is sent first; every later check looks at the response that comes back.
        val response = chain?.proceed(chain.request()) ?: return Response.Builder().build()
        val accessToken = chain.request()?.header("Authorization")
        // Identifies a token refresh by the substring "api/refresh" anywhere in the encoded path.
        val isRefreshRequest = chain.request()?.url?.encodedPath?.contains("api/refresh") == true

        if (response.isSuccessful) {
            val newAccessToken = response.header("Authorization")?.trim()?.toString()
            // Stays -1 when the TokenExpTime header is absent and becomes -2 when it is malformed;
            // that value is what gets stored.
            var newExpireTime = -1L
            val expireTimeHeader = response.header("TokenExpTime")
            if (expireTimeHeader != null) {
                newExpireTime = parseLongOrDefault(expireTimeHeader)
            }

            val isRealValue = response.header("TokenIsReal")?.let { parseIntOrDefault(it) } ?: -1
            val isExpValue = response.header("TokenIsExp")?.let { parseIntOrDefault(it) }

            // Only an exact 1 counts; an absent header (null) or a malformed one (-2) is read as
            // not expired.
            val isLoginExpired = isExpValue != null && isExpValue == 1

            if (newAccessToken != null && newAccessToken.isNotEmpty()) {
                // In the expired case the new token is not saved; the tourist login runs first,
                // then the toast and event depend on TokenIsReal.
                if (isLoginExpired) {
                    (AdPresenter.navigation("/mine/service") as IMineService).loginAsTourist()
                    when (isRealValue) {
                        1 -> {
                            ToastUtils.toast("登录状态已失效，请重新登录")
                            // Posts the first time in the process and on every refresh request;
                            // other requests after the first post only show the toast.
                            if (isRefreshRequest || !loginExpiredShown) {
                                loginExpiredShown = true
                                LiveEventBus.get("login", Boolean::class.java).post(true)
                            }
                        }
                    }
                } else {
                    // Locks on this interceptor instance, so two calls through the same instance
                    // cannot interleave the token write with the expiry write.
                    synchronized(this) {
                        val tokenStore = TokenStore.instance
                        tokenStore.saveToken(newAccessToken, BaseApplication.app())
                        tokenStore.saveExpireTime(newExpireTime, BaseApplication.app())
                    }
                }
            } else if (accessToken != null && accessToken.isNotEmpty()) {
                // Reads the body of responses without a new token, except for URLs whose path
                // contains "/app/list".
                if (chain.request()?.url?.encodedPath?.contains("/app/list") != true) {
                    readResponseBody(response)
                }
                when (chain.request().method ?: "方法未知") {
                    "GET" -> {
                        val str = chain.request().url.encodedQuery ?: ""
                    }
                    "POST" -> {
                        val buffer = Buffer()
                        chain.request().body?.writeTo(buffer)
                        var charset: Charset = UTF8_CHARSET
                        val contentType = chain.request().body?.contentType()
                        contentType?.charset(charset)?.let { charset = it }
                        if (isPrintable(buffer)) {
                            buffer.readString(charset)
                        } else {
                            ""
                        }
                    }
                    else -> ""
                }
            }
        }
        // The same response object from proceed is returned, and its body is still unread by the
        // caller.
        return response
    }
}
