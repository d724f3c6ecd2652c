/*
 * encode and decode are exact inverses over UTF-8 text; decode throws IllegalArgumentException on
 * input that is not Base64. md5 delegates to Md5Util.
 */
package app.report.core.util

import app.http.cache.Md5Util
import java.util.Base64

/** How report records are kept in the log table (Base64 of their JSON), and their md5 key. */
object HashUtil {
    @JvmStatic
    fun encode(text: String): String = Base64.getEncoder().encodeToString(text.toByteArray(Charsets.UTF_8))

    @JvmStatic
    fun decode(text: String): String = String(Base64.getDecoder().decode(text), Charsets.UTF_8)

    @JvmStatic
    fun md5(text: String): String = Md5Util.md5(text)
}
