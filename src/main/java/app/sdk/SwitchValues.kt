/*
 * ON names the on event; SdkInit reports VALUE_I at startup.
 */
package app.sdk

/**
 * en=on 上报相关的常量
 */
object SwitchValues {
  const val ON: String = "on"
  const val VALUE_O: String = "o"
  const val VALUE_A: String = "a"
  const val VALUE_I: String = "i"
}
