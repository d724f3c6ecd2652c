/*
 * Gives the wd_p event name that EventReporter.reportWdP sends, plus related keys.
 */
package app.sdk

/**
 * en=wd_p 相关的常量
 */
object WdKeys {
  const val WD_P: String = "wd_p"
  const val WD_S: String = "wd_s"
  const val ON_C: String = "on_c"
}
