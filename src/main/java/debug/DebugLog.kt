/*
 * Reads and writes the settings screen's debug-log flag in the config preferences under
 * "debug_log", which is off when unset, and toasts its current state.
 */
package debug

import android.content.Context
import android.widget.Toast
import configs.configPreferences

/** The hidden debug-log switch of the settings screen. */
object DebugLog {
    fun isOn(context: Context) = configPreferences(context).getBoolean("debug_log", false)

    fun toggle(context: Context, on: Boolean) = configPreferences(context).edit().putBoolean("debug_log", on).apply()

    fun showInfo(context: Context) =
        Toast.makeText(context, if (isOn(context)) "调试日志已开启" else "调试日志已关闭", Toast.LENGTH_SHORT).show()
}
