/*
 * Checks for the app's home-screen widget and asks the launcher to pin it, finding the widget by a
 * fixed provider class name. hasWidget returns false for a null context. requestPinWidget returns
 * false when pinning is unsupported or fails.
 */
package app.support

import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Context
import android.os.Build
import kotlin.DeprecationLevel

@Deprecated("", level = DeprecationLevel.WARNING)
object WidgetPinner {

    /** Whether the home screen holds one of the app's widgets. */
    fun hasWidget(context: Context?): Boolean = context != null &&
        AppWidgetManager.getInstance(context).getAppWidgetIds(ComponentName(context.packageName, "com.rr.walk.component.WidgetProvider")).isNotEmpty()

    /**
     * 在 Android 8.0 的系统请求 Pin 住 Widget
     */
    fun requestPinWidget(context: Context): Boolean {

        return try {
            // requestPinAppWidget exists from Android 8.0; true only means the launcher accepted
            // the request, not that the user placed the widget.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                val appWidgetManager: AppWidgetManager =
                    context.getSystemService(AppWidgetManager::class.java)
                val componentName = ComponentName(
                    context.packageName,
                    "com.rr.walk.component.WidgetProvider"
                )
                if (appWidgetManager.isRequestPinAppWidgetSupported) {
                    // With null extras and a null callback, the app gets no notification when
                    // pinning completes.
                    appWidgetManager.requestPinAppWidget(componentName, null, null)
                } else false
            } else false
        } catch (e: Exception) {
            e.printStackTrace()
            false
        }

    }

}
