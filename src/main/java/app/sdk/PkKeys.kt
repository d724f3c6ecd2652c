package app.sdk

/**
 * en=pk 相关的常量
 */
object PkKeys {
  /**
   * Event name passed by reportPk; callers supply subEn themselves.
   */
  const val PK: String = "pk"
}
