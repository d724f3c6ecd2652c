/*
 * Gives the ll_p event name that EventReporter.reportLlP sends, plus ll_s.
 */
package app.sdk

/**
 * en=ll_p 相关的常量
 */
object LlKeys {
  const val LL_P: String = "ll_p"
  const val LL_S: String = "ll_s"
}
