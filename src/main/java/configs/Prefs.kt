/*
 * Gives every caller the private preferences file config, always reached through the application
 * context. Android returns one shared instance per file name within a process, so a write through
 * any of these forms is seen by all the others.
 */
package configs

import android.content.Context
import android.content.SharedPreferences
import com.base.common.Custom

/** The app's one preferences file; the other names below are the forms its callers use. */
fun configPreferences(context: Context): SharedPreferences =
    context.applicationContext.getSharedPreferences("config", Context.MODE_PRIVATE)

fun preferences(context: Context) = configPreferences(context)
fun getPreferences(context: Context) = configPreferences(context)
fun sharedPrefs(context: Context) = configPreferences(context)
fun getSp(context: Context) = configPreferences(context)
fun prefs(context: Context) = configPreferences(context)
fun appPreferences(context: Context) = configPreferences(context)
fun configSharedPreferences(context: Context) = configPreferences(context)
fun getConfigPreferences(context: Context) = configPreferences(context)
fun myKuePrefs(context: Context) = configPreferences(context)
fun getKuePrefs(context: Context) = configPreferences(context)

/**
 * The JvmName stops this extension from compiling to configPreferences(Context), the signature the
 * top-level function already has; the same holds for each renamed form here.
 */
@JvmName("configPreferencesOf")
fun Context.configPreferences() = configPreferences(this)
@JvmName("preferencesOf")
fun Context.preferences() = configPreferences(this)
@JvmName("getPreferencesOf")
fun Context.getPreferences() = configPreferences(this)
@JvmName("sharedPrefsOf")
fun Context.sharedPrefs() = configPreferences(this)
@JvmName("getSharedPrefsOf")
fun Context.getSharedPrefs() = configPreferences(this)
@JvmName("prefsOf")
fun Context.prefs() = configPreferences(this)
@JvmName("getPrefsOf")
fun Context.getPrefs() = configPreferences(this)
@JvmName("sharedPreferencesOf")
fun Context.sharedPreferences() = configPreferences(this)
@JvmName("getSharedPreferencesOf")
fun Context.getSharedPreferences() = configPreferences(this)
@JvmName("kueConfigsOf")
fun Context.kueConfigs() = configPreferences(this)

val Context.sharedPreferences: SharedPreferences
    @JvmName("sharedPreferencesProperty") get() = configPreferences(this)

/**
 * Reached through BaseApplication.app rather than through the receiver.
 */
val Custom.sp: SharedPreferences
    get() = configPreferences(com.base.common.BaseApplication.app)
