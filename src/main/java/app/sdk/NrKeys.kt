/*
 * Gives the nr event name that EventReporter.reportNr sends, plus the s and c suffixes.
 */
package app.sdk

/**
 * en=nr 相关的常量
 */
object NrKeys {
  const val NR: String = "nr"
  const val S_SUFFIX: String = "s"
  const val C_SUFFIX: String = "c"
}
