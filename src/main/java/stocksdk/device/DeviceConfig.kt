/*
 * An immutable holder built only through Builder, which takes all four values up front.
 * DeviceRepository tries rootUrl and then fallbackUrl as request roots, and sends appKey and
 * product as form fields.
 */
package stocksdk.device

/**
 * Where and as what the device registers: the API root, the app key, a fallback root tried when
 * the first fails, and the product name.
 */
class DeviceConfig private constructor(
    val rootUrl: String,
    val appKey: String,
    val fallbackUrl: String,
    val product: String,
) {
    class Builder(
        private val rootUrl: String,
        private val appKey: String,
        private val fallbackUrl: String,
        private val product: String,
    ) {
        fun build() = DeviceConfig(rootUrl, appKey, fallbackUrl, product)
    }
}
