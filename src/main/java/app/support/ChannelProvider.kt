/*
 * Reports the configured publish channel and whether a package is installed. getPackageInfo throws
 * for an unknown or invisible package, which reads as false.
 */
package app.support

import android.app.Activity
import configs.Constants

object ChannelProvider {
    /** The channel the app was published on. */
    fun getChannel(activity: Activity): String = Constants.channel

    fun isAppInstalled(context: android.content.Context, packageName: String) =
        try { context.packageManager.getPackageInfo(packageName, 0); true } catch (e: Exception) { false }
}
