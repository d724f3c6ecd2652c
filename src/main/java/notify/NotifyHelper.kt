/*
 * createBuilder first makes sure the notification channel exists. It then configures a builder
 * with the app icon and label, the tap intent and the keep-alive flags, and hands it to
 * NotifyBuilder for posting.
 */
package notify

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.os.Build
import androidx.core.app.NotificationCompat

/**
 * Builds the app's system notifications on one channel. A keep-alive notification is ongoing
 * (not swiped away); a personalised one is cancelled when tapped.
 */
object NotifyHelper {
    /**
     * One channel id for every notification. The channel's visible name is the app label.
     */
    const val CHANNEL_ID = "sys_notify"

    fun createBuilder(context: Context, intent: PendingIntent, keepLive: Boolean): NotifyBuilder {
        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Channels exist only from Android O on. An existing channel is left as it is, so the
        // user's changes to its settings are kept.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && manager.getNotificationChannel(CHANNEL_ID) == null) {
            manager.createNotificationChannel(
                NotificationChannel(CHANNEL_ID, appName(context), NotificationManager.IMPORTANCE_DEFAULT)
            )
        }
        // The small icon is the app's launcher icon from applicationInfo, and the title is always
        // the app label.
        val builder = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(context.applicationInfo.icon)
            .setContentTitle(appName(context))
            .setContentIntent(intent)
            .setOngoing(keepLive)
            .setAutoCancel(!keepLive)
        return NotifyBuilder(context, builder)
    }

    private fun appName(context: Context) = context.applicationInfo.loadLabel(context.packageManager).toString()
}
