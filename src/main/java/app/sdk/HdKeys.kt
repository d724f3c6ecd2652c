/*
 * Gives the hd event name that EventReporter.reportHd sends, plus hd_s.
 */
package app.sdk

/**
 * en=hd 相关的常量
 */
object HdKeys {
  const val HD: String = "hd"
  const val HD_S: String = "hd_s"
}
