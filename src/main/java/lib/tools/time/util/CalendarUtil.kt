/*
 * Works out dates relative to now with java.util.Calendar. It converts a Gregorian date to its
 * lunar month, day and leap flag through ICU's ChineseCalendar. That one helper feeds both the
 * festival lookup and the Chinese month and day names built from the fixed tables.
 */
package lib.tools.time.util

import android.icu.util.ChineseCalendar
import java.util.Calendar
import java.util.Date

/** Days counted from today, and their days in the Chinese lunar calendar. */
object CalendarUtil {
    private val monthNames = arrayOf("正月", "二月", "三月", "四月", "五月", "六月", "七月", "八月", "九月", "十月", "冬月", "腊月")
    private val tens = arrayOf("初", "十", "廿", "三")
    private val units = arrayOf("一", "二", "三", "四", "五", "六", "七", "八", "九", "十")
    /**
     * Keys are lunar month-day without zero padding, matching the "$m-$d" key built in
     * getLunarDay.
     */
    private val festivals = mapOf("1-1" to "春节", "1-15" to "元宵", "5-5" to "端午", "7-7" to "七夕", "8-15" to "中秋", "9-9" to "重阳", "12-8" to "腊八")

    /** True when [date] is before today. */
    fun isExpired(date: Date) = date.before(getCalendar(0).apply {
        set(Calendar.HOUR_OF_DAY, 0); set(Calendar.MINUTE, 0); set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }.time)

    /**
     * A fresh Calendar at the current time, moved by dayOffset days. add rolls over month and
     * year, so an offset of -1 on the 1st gives the last day of the previous month.
     */
    fun getCalendar(dayOffset: Int): Calendar = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, dayOffset) }

    fun getFormatDay(dayOffset: Int, pattern: String) = DateUtil.format(getCalendar(dayOffset).time, pattern)

    private fun lunar(year: Int, month: Int, day: Int): IntArray {
        // clear() drops the current time fields first. The instant is then set at noon of the
        // date, and the 1-based month is turned into Calendar's 0-based one.
        val solar = Calendar.getInstance().apply { clear(); set(year, month - 1, day, 12, 0) }
        val c = ChineseCalendar()
        c.timeInMillis = solar.timeInMillis
        // Returns lunar month 1..12 (ChineseCalendar's MONTH is 0-based), lunar day, and 1 for a
        // leap month or 0 otherwise.
        return intArrayOf(c.get(ChineseCalendar.MONTH) + 1, c.get(ChineseCalendar.DAY_OF_MONTH), c.get(ChineseCalendar.IS_LEAP_MONTH))
    }

    /** The lunar festival of the day, or "". */
    fun getLunarDay(year: Int, month: Int, day: Int): String {
        val (m, d, leap) = lunar(year, month, day).toList()
        // A leap month never gets a festival, so a repeated eighth month does not show 中秋 a second
        // time.
        return if (leap == 1) "" else festivals["$m-$d"].orEmpty()
    }

    /** [month name, day name]; the day name is "" on the first day of a month, which shows the month. */
    fun getLunarDays(year: Int, month: Int, day: Int): Array<String> {
        val (m, d, leap) = lunar(year, month, day).toList()
        // m is 1..12, so monthNames[m - 1] is always in range.
        val monthName = (if (leap == 1) "闰" else "") + monthNames[m - 1]
        val dayName = when (d) {
            // Days 1, 10, 20 and 30 are special-cased. Otherwise tens is indexed by d / 10 and
            // units by (d - 1) % 10. For example, d = 23 gives tens[2] + units[2], and d = 5 gives
            // tens[0] + units[4].
            1 -> ""
            10 -> "初十"
            20 -> "二十"
            30 -> "三十"
            else -> tens[d / 10] + units[(d - 1) % 10]
        }
        return arrayOf(monthName, dayName)
    }
}
