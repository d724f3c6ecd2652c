/*
 * A plain mutable settings object. Both key fields read their system properties when an instance
 * is built, so a property set later affects only later instances.
 */
package base.config

/**
 * Settings of the report pipeline (ReportManager): the app id sent as "ap", debug logging, where
 * uploads go, and the AES key and IV that every upload is encrypted with (plain settings: the
 * system properties report.aes.key / report.aes.iv, 16 characters each, else these defaults).
 */
class ReportConfig {
    @JvmField var appId: String = ""
    @JvmField var debug: Boolean = false
    @JvmField var uploadUrl: String = ""
    @JvmField var aesKey: String = System.getProperty("report.aes.key") ?: "report-aes-key16"
    @JvmField var aesIv: String = System.getProperty("report.aes.iv") ?: "report-aes-iv-16"
}
