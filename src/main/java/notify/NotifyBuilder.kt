/*
 * Wraps a NotificationCompat.Builder prepared by NotifyHelper and posts it through the system
 * NotificationManager under a caller-chosen id.
 */
package notify

import android.app.NotificationManager
import android.content.Context
import android.graphics.Bitmap
import androidx.core.app.NotificationCompat

/** One notification about to be shown: the plain keep-alive form, or a picture. */
class NotifyBuilder(private val context: Context, private val builder: NotificationCompat.Builder) {

    fun show(id: Int) {
        // Posting again with the same id updates the notification already shown rather than adding
        // a second one.
        manager().notify(id, builder.build())
    }

    fun showWithImage(id: Int, image: Bitmap) {
        // The wrapped builder is changed in place, so a later show on this object also carries the
        // picture.
        builder.setLargeIcon(image)
            .setStyle(NotificationCompat.BigPictureStyle().bigPicture(image))
        manager().notify(id, builder.build())
    }

    private fun manager() = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
}
