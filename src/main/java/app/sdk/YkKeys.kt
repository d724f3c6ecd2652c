/*
 * Gives the yk event name that EventReporter.reportYk sends, plus the s and c suffixes.
 */
package app.sdk

/**
 * en=yk 相关的常量
 */
object YkKeys {
  const val YK: String = "yk"
  const val S_SUFFIX: String = "s"
  const val C_SUFFIX: String = "c"
}
