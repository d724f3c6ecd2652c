/*
 * Formats the current time and checks whether a timestamp falls on today.
 */
package tools

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object DateUtils {
    /**
     * A new formatter is made on each call, giving minute precision with no seconds.
     */
    fun currentTime(): String = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(Date())

    /**
     * Takes epoch milliseconds and compares them with today in the device's time zone.
     */
    fun isToday(time: Long) = android.text.format.DateUtils.isToday(time)
}
