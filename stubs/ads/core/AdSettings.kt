// Stand-in for the outside ad SDK (one class family for all its names): the setting that its answers come from.
package ads.core

/**
 * What the stand-in ad SDK answers. By default no slot has an ad, there is no switch config and no
 * downloaded APK waiting; a test fills these in to have ads, config values or an APK.
 */
object AdSettings {
    /** Slots that have an ad to show. */
    val filledSlots: MutableSet<String> = mutableSetOf()
    /** Per-slot switch config values (slot -> key -> value). */
    val config: MutableMap<String, MutableMap<String, String>> = mutableMapOf()
    /** A downloaded ad APK not yet installed, if any. */
    @Volatile
    var downloadedApk: GdtApk? = null
    /** APKs handed to install(), in order. */
    val installed: MutableList<GdtApk> = mutableListOf()
    /** Whether ads are blocked for this device. */
    @Volatile
    var blocked = false
    /** The ad views on screen. */
    val views: MutableList<AdView> = mutableListOf()

    fun reset() {
        filledSlots.clear()
        config.clear()
        downloadedApk = null
        installed.clear()
        blocked = false
        views.clear()
    }
}
