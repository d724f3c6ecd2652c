/*
 * Asks the application's ConnectivityManager for the active network. A missing service or no
 * active network gives false; isConnected runs the same check.
 */
package app.support

import android.content.Context
import android.net.ConnectivityManager
import com.base.common.BaseApplication

/** Whether the device has a connected network. */
object NetworkUtils {
    fun isNetworkConnected(): Boolean {
        val manager = BaseApplication.app.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        return manager?.activeNetworkInfo?.isConnected == true
    }

    fun isConnected() = isNetworkConnected()
}
