/*
 * Gives EventReporter a single log call whose tag defaults to DEFAULT_TAG.
 */
package app.sdk

/**
 * 带固定 tag 的日志入口，当前不输出任何内容。
 */
object ReportLogger {
  const val DEFAULT_TAG: String = "BigDataReportV2Log"

  fun log(msg: String, tag: String = DEFAULT_TAG) {
  }
}
