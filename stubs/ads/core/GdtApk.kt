// Stand-in for the outside ad SDK: a downloaded ad APK.
package ads.core

data class GdtApk(
    val appName: String,
    val logoUrl: String,
    val packageName: String = "",
    val apkPath: String = "",
)
