// Stand-in for the outside ad SDK: slot switches and their config; answers come from AdSettings.
package ads.core

object AdSwitch {
    @Volatile
    var refreshCount = 0
        private set
    val preloaded: MutableSet<String> = mutableSetOf()

    fun refresh() {
        refreshCount++
    }

    fun preload(slot: String) {
        preloaded.add(slot)
    }

    fun isEnabled(slot: String) = slot in AdSettings.filledSlots
    fun isSlotEnabled(slot: String) = isEnabled(slot)
    fun isSlotReady(slot: String) = isEnabled(slot)
    fun isBlocked() = AdSettings.blocked
    fun isAdBlocked() = isBlocked()
    fun isShutdown() = isBlocked()
    fun isClosed() = isBlocked()
    fun isAdDisabled() = isBlocked()
    fun isAdEnabled(slot: String) = isEnabled(slot)

    fun getConfigValue(slot: String, key: String): String? = AdSettings.config[slot]?.get(key)
    fun getConfig(slot: String, key: String) = getConfigValue(slot, key)
}
