/*
 * Reads version and build fields on demand; every getter returns a value, never null.
 */
package base.device

import android.os.Build
import com.base.common.BaseApplication
import configs.Constants

/** App version and system fields of the report records. */
object SystemInfo {
    @JvmStatic
    fun getVersionCode(): Long = try {
        val app = BaseApplication.app
        // Any exception from the package lookup gives 0.
        app.packageManager.getPackageInfo(app.packageName, 0).longVersionCode
    } catch (e: Exception) {
        0L
    }

    @JvmStatic fun getVersionName(): String = Constants.versionName()
    @JvmStatic fun getOsVersion(): String = Build.VERSION.RELEASE ?: ""
    @JvmStatic fun getModel(): String = Build.MODEL ?: ""
    @JvmStatic fun getBrand(): String = Build.BRAND ?: ""
}
