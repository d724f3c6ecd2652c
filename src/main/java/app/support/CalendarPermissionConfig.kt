/*
 * Maps calendar and phone permissions to their app-op names and checks whether this app's uid is
 * allowed an op. The many getters and checkers are aliases of the same few answers.
 */
package app.support

import android.app.AppOpsManager
import android.content.Context
import android.os.Process

/**
 * The app-op behind a dangerous permission: some systems deny the op while the permission itself
 * reads as granted, so a calendar write is tried only when both allow it.
 */
object CalendarPermissionConfig {
    /**
     * These are app-op names, not manifest permission names, which is the form hasPermission
     * expects.
     */
    fun calendarReadPermission() = AppOpsManager.OPSTR_READ_CALENDAR
    fun calendarWritePermission() = AppOpsManager.OPSTR_WRITE_CALENDAR
    fun readOp() = calendarReadPermission()
    fun writeOp() = calendarWritePermission()
    fun readCalendarOp() = calendarReadPermission()
    fun writeCalendarOp() = calendarWritePermission()
    fun getOpReadCalendar() = calendarReadPermission()
    fun getOpWriteCalendar() = calendarWritePermission()

    fun hasPermission(context: Context?, op: String): Boolean {
        context ?: return false
        // Without an AppOpsManager service the check counts as passing.
        val ops = context.getSystemService(Context.APP_OPS_SERVICE) as? AppOpsManager ?: return true
        // Only MODE_ALLOWED passes; ignored, errored and default modes all give false.
        // checkOpNoThrow returns a mode instead of throwing.
        return ops.checkOpNoThrow(op, Process.myUid(), context.packageName) == AppOpsManager.MODE_ALLOWED
    }

    fun checkOp(context: Context?, op: String) = hasPermission(context, op)
    fun isAllowed(context: Context?, op: String) = hasPermission(context, op)

    /** The op of the phone-call permission, checked the same way. */
    fun permissionKey() = AppOpsManager.OPSTR_CALL_PHONE
}
