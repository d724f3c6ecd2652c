/*
 * Formats dates with a new SimpleDateFormat per call in the default locale. It also finds the last
 * moment of a date's day in the default time zone.
 */
package lib.tools.time.util

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

object DateUtil {
    /**
     * A new formatter per call means no SimpleDateFormat, which is not thread-safe, is shared
     * between threads.
     */
    fun format(date: Date, pattern: String): String = SimpleDateFormat(pattern, Locale.getDefault()).format(date)

    fun formatDate(date: Date, pattern: String) = format(date, pattern)

    /** 23:59:59.999 of the day of [date]. */
    fun getDayLastTime(date: Date): Date = Calendar.getInstance().apply {
        // Only the time of day is overwritten afterwards, so the result keeps the year, month and
        // day of date.
        time = date
        set(Calendar.HOUR_OF_DAY, 23)
        set(Calendar.MINUTE, 59)
        set(Calendar.SECOND, 59)
        set(Calendar.MILLISECOND, 999)
    }.time
}
