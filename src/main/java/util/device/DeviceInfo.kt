/*
 * Reads the device's Wi-Fi MAC address as text.
 */
package util.device

import java.net.NetworkInterface

object DeviceInfo {
    /** The Wi-Fi MAC address; the placeholder Android gives apps when it can't be read. */
    fun getMac(): String = try {
        NetworkInterface.getByName("wlan0")?.hardwareAddress
            ?.joinToString(":") { "%02x".format(it) } ?: "02:00:00:00:00:00"
    } catch (e: Exception) {
        "02:00:00:00:00:00"
    }
}
