/*
 * Answers from ActivityManager's list of running processes, matching the process whose name equals
 * the package name. isForeground also requires foreground importance, while isProcessRunning does
 * not. Without an ActivityManager both return false.
 */
package project.base.common.utils

import android.app.ActivityManager
import android.content.Context

/** Whether the app's process is the one the user sees. */
object ForegroundUtils {
    fun isForeground(context: Context): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return false
        // Only a process named exactly like the package counts. An extra process of the app whose
        // name carries a suffix never matches.
        return manager.runningAppProcesses.orEmpty().any {
            it.processName == context.packageName &&
                it.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
        }
    }

    /**
     * Gives the same answer as isForeground.
     */
    fun isAppVisible(context: Context) = isForeground(context)

    /** Whether there is a widget service to take a home-screen widget update. */
    fun canUpdateWidget(context: Context, manager: android.appwidget.AppWidgetManager?) = manager != null

    /** Whether a process of the app is alive at all. */
    fun isProcessRunning(context: Context): Boolean {
        val manager = context.getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager ?: return false
        // runningAppProcesses may be null, which orEmpty turns into false.
        return manager.runningAppProcesses.orEmpty().any { it.processName == context.packageName }
    }
}
