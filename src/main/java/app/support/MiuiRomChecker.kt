/*
 * Decides whether the device runs MIUI by looking for any of three MIUI system properties, and
 * keeps the answer in memory for later calls. On releases above Android 7.1 it reads the
 * properties through reflection on android.os.SystemProperties. On older releases it parses
 * build.prop in the system root directory. Failed reads yield false.
 */
package app.support

import android.annotation.SuppressLint
import android.os.Build
import android.os.Environment
import android.text.TextUtils
import java.io.File
import java.io.FileInputStream
import java.io.IOException
import java.lang.reflect.InvocationTargetException
import java.util.Properties

object MiuiRomChecker {

    /**
     * Stays null until the first isMiui call finishes; after that the stored result is returned
     * without checking again.
     */
    private var cachedMiui: Boolean? = null
    private var versionCodeKey = "ro.miui.ui.version.code"
    private var versionNameKey = "ro.miui.ui.version.name"
    private var storageKey = "ro.miui.internal.storage"

    @SuppressLint("PrivateApi")
    private fun getSystemProperty(key: String, defaultValue: String): String {
        // Reflection failures are swallowed and fall through to return defaultValue, so callers
        // cannot tell a missing property from a failed lookup.
        try {
            val clz = Class.forName("android.os.SystemProperties")
            val get = clz.getMethod("get", String::class.java, String::class.java)
            return get.invoke(clz, key, defaultValue) as String
        } catch (e: ClassNotFoundException) {
        } catch (e: NoSuchMethodException) {
        } catch (e: IllegalAccessException) {
        } catch (e: IllegalArgumentException) {
        } catch (e: InvocationTargetException) {
        }

        return defaultValue
    }

    fun isMiui(): Boolean {

        cachedMiui?.let {
            return it
        }

        var isMiui: Boolean
        // SDK_INT above N_MR1 means Android 8.0 or later, where the reflection path is used.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.N_MR1) {
            try {
                // True when at least one property is non-empty; for example, with only the version
                // name set, the expression is !(true && false && true), which is true.
                isMiui =
                    !(TextUtils.isEmpty(getSystemProperty(versionCodeKey, "")) &&
                            TextUtils.isEmpty(getSystemProperty(versionNameKey, "")) &&
                            TextUtils.isEmpty(getSystemProperty(storageKey, "")))
            } catch (e: Exception) {
                e.printStackTrace()
                isMiui = false
            }
        } else {

            val properties = Properties()
            var fileInputStream: FileInputStream? = null

            fun isNull(value: Any?): Boolean {
                return value == null
            }

            try {
                fileInputStream = FileInputStream(File(Environment.getRootDirectory(), "build.prop"))
                properties.load(fileInputStream)
                // Here a key counts when it appears in build.prop at all, even with an empty
                // value, while the reflection branch needs non-empty text.
                isMiui = (!isNull(properties.getProperty(versionCodeKey, null)) ||
                        !isNull(properties.getProperty(versionNameKey, null)) ||
                        !isNull(properties.getProperty(storageKey, null)))
            } catch (e: IOException) {
                e.printStackTrace()
                isMiui = false
            } finally {
                try {
                    // Closing is attempted whether or not loading succeeded; close errors are only
                    // printed.
                    fileInputStream?.run { fileInputStream.close() }
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        }

        cachedMiui = isMiui

        return isMiui

    }

}
