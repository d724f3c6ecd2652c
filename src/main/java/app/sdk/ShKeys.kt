package app.sdk

/**
 * en=sh 相关的常量
 */
object ShKeys {
  const val SH: String = "sh"
}
