/*
 * Gson fills these from snake_case keys that match the property names. Any field or list element
 * may be null, so readers must check each one.
 */
package data

/** The widget's activity entries and the day's almanac (what to do, what to avoid). */
data class CalendarEntity(
    var icon_conf: List<IconConf?>? = null,
    var yellow_calendar: YellowCalendar? = null
) {
    data class IconConf(
        var icon_url: String? = null,
        var target_url: String? = null,
        var text: String? = null,
        var button_text: String? = null
    )

    data class YellowCalendar(
        var should: String? = null,
        var avoid: String? = null
    )
}
