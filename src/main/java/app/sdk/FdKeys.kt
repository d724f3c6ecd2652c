/*
 * Gives the fd event name that EventReporter.reportFd sends, plus related keys.
 */
package app.sdk

/**
 * en=fd 相关的常量
 */
object FdKeys {
  const val FD: String = "fd"
  const val F_S: String = "f_s"
  const val F_C: String = "f_c"
}
