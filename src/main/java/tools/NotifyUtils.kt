/*
 * Reports whether the app may post notifications.
 */
package tools

import android.app.Activity
import androidx.core.app.NotificationManagerCompat

object NotifyUtils {
    fun isNotifyEnabled(activity: Activity) = NotificationManagerCompat.from(activity).areNotificationsEnabled()
}
