/*
 * Holds the qp-related keys, most of which end in _s or _c and start with ls, lx, rs or rx.
 */
package app.sdk

/**
 * en=qp 相关的常量
 */
object SubEventKeys {
  const val LS_S: String = "ls_s"
  const val LX_S: String = "lx_s"
  const val RS_S: String = "rs_s"
  const val RX_S: String = "rx_s"
  const val LS_P_S: String = "ls_p_s"
  const val LX_P_S: String = "lx_p_s"
  const val RS_P_S: String = "rs_p_s"
  const val RX_P_S: String = "rx_p_s"
  const val LS_D_S: String = "ls_d_s"
  const val RS_D_S: String = "rs_d_s"
  const val RX_D_S: String = "rx_d_s"
  const val LS_C: String = "ls_c"
  const val LX_C: String = "lx_c"
  const val RS_C: String = "rs_c"
  const val RX_C: String = "rx_c"
  const val LS_P_C: String = "ls_p_c"
  const val RS_P_C: String = "rs_p_c"
  const val RX_P_C: String = "rx_p_c"

  /**
   * This is the en value that EventReporter.reportQp passes to reportWithParams.
   */
  const val QP: String = "qp"

}
