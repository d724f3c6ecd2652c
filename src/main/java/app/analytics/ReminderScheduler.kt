/*
 * Puts reminders into the system calendar through CalendarContract and posts local notifications.
 * addCalendarEvent first gets the app's calendar from calendarId, which finds it by account name
 * or creates it as a local sync-adapter calendar. It then inserts an event row and a reminder row
 * tied to that event's id. scheduleNotice only works out the next matching hour and hands off to
 * addCalendarEvent. showNotification does not touch the calendar and shares only the id counter
 * between calls.
 */
package app.analytics

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.ContentValues
import android.content.Context
import android.provider.CalendarContract
import androidx.core.app.NotificationCompat
import java.util.TimeZone

/** Reminders of the app: events in the system calendar, and local notifications. */
object ReminderScheduler {
    /**
     * Serves as the calendar's name, account name, display name and owner. calendarId finds
     * calendars by this account name, so changing it makes a fresh calendar on next use and leaves
     * earlier events in the old one.
     */
    private const val ACCOUNT = "reminder"
    private const val CHANNEL = "reminder"
    /**
     * Each post takes the next id, so a notification does not replace the previous one. The
     * counter lives only in memory: after a process restart it starts again at 1000, and a post
     * replaces any still-shown notification with that id.
     */
    private var notificationId = 1000

    /**
     * Writes an event starting at [timeMs] with an alert [minutes] before it into the app's own
     * local calendar, which is created on first use. Returns false when the provider refuses.
     */
    fun addCalendarEvent(context: Context?, title: String, description: String, timeMs: Long, minutes: Int): Boolean {
        context ?: return false
        val resolver = context.contentResolver
        // Fails before anything is written when the calendar can be neither found nor created.
        val calendarId = calendarId(context) ?: return false
        val event = ContentValues().apply {
            put(CalendarContract.Events.CALENDAR_ID, calendarId)
            put(CalendarContract.Events.TITLE, title)
            put(CalendarContract.Events.DESCRIPTION, description)
            put(CalendarContract.Events.DTSTART, timeMs)
            // The event always lasts ten minutes (600 000 ms): a start at 09:00 ends at 09:10.
            put(CalendarContract.Events.DTEND, timeMs + 10 * 60 * 1000)
            put(CalendarContract.Events.HAS_ALARM, 1)
            // Stored as the zone id that is current when the event is written.
            put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().id)
        }
        // The insert returns the new row's URI, or null when the provider rejects the row.
        val eventUri = resolver.insert(CalendarContract.Events.CONTENT_URI, event) ?: return false
        val reminder = ContentValues().apply {
            // The event id is the URI's last segment: ".../events/42" gives 42. When that segment
            // is not a number, the return leaves addCalendarEvent itself with false, because apply
            // is inline. The event row just written then stays without a reminder.
            put(CalendarContract.Reminders.EVENT_ID, eventUri.lastPathSegment?.toLongOrNull() ?: return false)
            put(CalendarContract.Reminders.MINUTES, minutes)
            put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT)
        }
        // True only when the reminder row was stored too; a false here also leaves the event row
        // in place.
        return resolver.insert(CalendarContract.Reminders.CONTENT_URI, reminder) != null
    }

    /**
     * Returns the first calendar whose account name is ACCOUNT, or else creates one; null when
     * creation fails.
     */
    private fun calendarId(context: Context): Long? {
        val resolver = context.contentResolver
        // The return inside use leaves calendarId with the found id, and use closes the cursor on
        // that path as well. A null cursor or an empty result falls through to creation.
        resolver.query(
            CalendarContract.Calendars.CONTENT_URI, arrayOf(CalendarContract.Calendars._ID),
            "${CalendarContract.Calendars.ACCOUNT_NAME} = ?", arrayOf(ACCOUNT), null
        )?.use { if (it.moveToFirst()) return it.getLong(0) }
        // A local account with owner access, so events can be written into it, and visible and
        // synced so calendar apps show them.
        val calendar = ContentValues().apply {
            put(CalendarContract.Calendars.NAME, ACCOUNT)
            put(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT)
            put(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
            put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, ACCOUNT)
            put(CalendarContract.Calendars.VISIBLE, 1)
            put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER)
            put(CalendarContract.Calendars.OWNER_ACCOUNT, ACCOUNT)
            put(CalendarContract.Calendars.SYNC_EVENTS, 1)
            put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().id)
        }
        // The provider lets only sync adapters create calendars, so the insert carries the
        // sync-adapter flag plus the account name and type that it checks.
        val uri = CalendarContract.Calendars.CONTENT_URI.buildUpon()
            .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
            .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, ACCOUNT)
            .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, CalendarContract.ACCOUNT_TYPE_LOCAL)
            .build()
        // Null when the insert fails or the returned segment is not numeric.
        return resolver.insert(uri, calendar)?.lastPathSegment?.toLongOrNull()
    }

    /** A calendar reminder of [text] at the next [hour] o'clock. */
    fun scheduleNotice(context: Context?, text: String, hour: Int): Boolean {
        // Sets today's clock to hour:00:00 in the device's zone. The Calendar is lenient, so an
        // hour of 24 rolls over to 00:00 the next day.
        val time = java.util.Calendar.getInstance().apply {
            set(java.util.Calendar.HOUR_OF_DAY, hour)
            set(java.util.Calendar.MINUTE, 0)
            set(java.util.Calendar.SECOND, 0)
            // An hour already past moves to tomorrow: at 15:30, hour 9 gives 09:00 tomorrow and
            // hour 20 gives 20:00 today.
            if (timeInMillis < System.currentTimeMillis()) add(java.util.Calendar.DAY_OF_MONTH, 1)
        }
        // The text is both title and description, and the alert comes 10 minutes early, so hour 9
        // alerts at 08:50.
        return addCalendarEvent(context, text, text, time.timeInMillis, 10)
    }

    /** Posts [text] as a notification of the app. */
    fun showNotification(context: Context?, text: String) {
        context ?: return
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from API 26. Creating a channel that already exists is allowed and
        // does not reset it, so doing it on every call is harmless.
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(NotificationChannel(CHANNEL, CHANNEL, NotificationManager.IMPORTANCE_DEFAULT))
        }
        // Uses the app's launcher icon, or a system info icon when the application declares none
        // (icon id 0).
        val notification = NotificationCompat.Builder(context, CHANNEL)
            .setSmallIcon(context.applicationInfo.icon.takeIf { it != 0 } ?: android.R.drawable.ic_dialog_info)
            .setContentText(text)
            .setAutoCancel(true)
            .build()
        // Posts with the current id, then advances the counter for the next call.
        manager.notify(notificationId++, notification)
    }

    /** The same notification, by the name that some callers reach it. */
    val notifier get() = this
    /**
     * Reached as ReminderScheduler.notifier.show(...), where notifier is the object itself.
     */
    fun show(context: Context?, text: String) = showNotification(context, text)
}
