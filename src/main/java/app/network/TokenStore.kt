/*
 * Keeps the token and its expiry in the app's config preferences, falling back to the application
 * when a caller passes no context. Writes use apply, so they reach memory at once and disk later.
 * A missing token reads back as an empty string. All access goes through the single instance.
 */
package app.network

import android.content.Context
import com.base.common.BaseApplication
import configs.configPreferences

/** The login token and its expiry time, as AuthInterceptor takes them from response headers. */
class TokenStore private constructor() {

    fun saveToken(token: String, context: Context?) {
        prefs(context).edit().putString("token", token).apply()
    }

    fun saveExpireTime(expireTime: Long, context: Context?) {
        prefs(context).edit().putLong("token_expire_time", expireTime).apply()
    }

    fun getToken(context: Context?): String = prefs(context).getString("token", "") ?: ""

    private fun prefs(context: Context?) = configPreferences(context ?: BaseApplication.app)

    companion object {
        val instance = TokenStore()

        fun token(context: Context?) = instance.getToken(context)
        fun getToken(context: Context?) = instance.getToken(context)
    }
}
