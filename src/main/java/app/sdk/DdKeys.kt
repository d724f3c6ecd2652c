/*
 * Gives the dd_p event name that EventReporter.reportDdP sends, plus related keys.
 */
package app.sdk

/**
 * en=dd_p 相关的常量
 */
object DdKeys {
  const val DD_P: String = "dd_p"
  const val DD_S: String = "dd_s"
  const val DD_C_: String = "dd_c_"
}
