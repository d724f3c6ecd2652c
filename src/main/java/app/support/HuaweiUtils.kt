/*
 * Reads Build.MANUFACTURER on every call and lowercases it, so "HUAWEI" matches. The comparison is
 * exact, so any other spelling matches no maker.
 */
package app.support

import android.os.Build

/** The phone maker, for choosing a vendor push channel. */
object HuaweiUtils {
    private fun maker() = (Build.MANUFACTURER ?: "").lowercase()

    fun isHuawei() = maker().let { it == "huawei" || it == "honor" }
    fun isOppo() = maker().let { it == "oppo" || it == "realme" || it == "oneplus" }
    fun isVivo() = maker() == "vivo"
    fun isXiaomi() = maker().let { it == "xiaomi" || it == "redmi" }
}
