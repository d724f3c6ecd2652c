/*
 * Keeps the OAID lookup behind one static call that Java code reaches as OaidHelper.getOaid.
 */
package base.oaid

import android.content.Context

/** The device's OAID. It comes from the makers' MSA SDK, which this build does not carry, so there is none: "". */
object OaidHelper {
    @JvmStatic
    fun getOaid(context: Context?): String = ""
}
