// Stand-in for the outside ad SDK: a loaded ad of a slot.
package ads.core

class AdResult(val slot: String) {
    fun isLoaded() = true
    fun isSuccess() = true
    val isReady get() = true
    val isAvailable get() = true
    fun isOpen() = isSuccess()
    fun isShowable() = true
}
