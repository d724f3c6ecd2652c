/*
 * Gives the zz_p event name used by reportZzP, report and reportPageEvent.
 */
package app.sdk

/**
 * en=zz_p 相关的常量
 */
object ZzKeys {
  const val ZZ_P: String = "zz_p"
  const val PD_C: String = "pd_c"
  const val ZZ_S: String = "zz_s"
  const val SI_S: String = "si_s"
}
