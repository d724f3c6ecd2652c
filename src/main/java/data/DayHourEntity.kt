package data

/** The 24-hour and 15-day forecasts of one city. */
data class DayHourEntity(
    var hours: List<WeatherModel> = emptyList(),
    var days: List<WeatherModel> = emptyList()
)
