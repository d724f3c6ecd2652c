/*
 * Static getters, also callable from Java, that read identifiers from Constants. Display and
 * network state come live from the application context.
 */
package base.device

import android.content.Context
import android.net.ConnectivityManager
import com.base.common.BaseApplication
import configs.Constants

/** Device fields of the report records, from the app's device settings (Constants). */
object DeviceInfo {
    @JvmStatic fun getQid(): String = Constants.qid()
    @JvmStatic fun getUdi(): String = Constants.udi()
    /** The device's own generated id, the one device registration sends. */
    @JvmStatic fun getUdiNew(): String = Constants.uuid()
    @JvmStatic fun getImei(slot: Int): String = Constants.imei()
    @JvmStatic fun getDeviceId(): String = Constants.deviceId()
    @JvmStatic fun getAndroidId(): String = Constants.deviceId()
    /**
     * Current display pixels, so width and height swap when the screen rotates.
     */
    @JvmStatic fun getScreenWidth(): Int = BaseApplication.app.resources.displayMetrics.widthPixels
    @JvmStatic fun getScreenHeight(): Int = BaseApplication.app.resources.displayMetrics.heightPixels

    /** "wifi", "mobile" or "none". */
    @JvmStatic
    fun getNetworkType(): String {
        val manager = BaseApplication.app.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
        val info = manager?.activeNetworkInfo
        // Not connected gives "none" and Wi-Fi gives "wifi"; every other connected type, Ethernet
        // included, reports "mobile".
        return when {
            info == null || !info.isConnected -> "none"
            info.type == ConnectivityManager.TYPE_WIFI -> "wifi"
            else -> "mobile"
        }
    }
}
