package data

/** One hourly (weather_hour, temperature, weather) or daily (weather_date, max_temperature, day_weather) forecast. */
data class WeatherModel(
    var weather_hour: String? = null,
    var temperature: String? = null,
    var weather: String? = null,
    var weather_date: String? = null,
    var max_temperature: String? = null,
    var day_weather: String? = null
)
