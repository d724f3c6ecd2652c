/*
 * Picks an icon from the first matching character, so the order of the checks decides mixed
 * weather text.
 */
package app.support

import com.rr.walk.R

/** The icon of a weather text such as "晴", "多云", "小雨"; unknown or empty text gets a neutral one. */
object WeatherUtils {
    fun getIconRes(weather: String?): Int {
        val w = weather.orEmpty()
        // "雨夹雪" contains both snow and rain and gets snow. "阴转多云" gets overcast. "多云转晴" gets
        // cloudy, because 云 is tested before 晴.
        return when {
            w.contains("雪") -> R.drawable.ic_weather_snow
            w.contains("雨") -> R.drawable.ic_weather_rain
            w.contains("雾") || w.contains("霾") || w.contains("沙") || w.contains("尘") -> R.drawable.ic_weather_fog
            w.contains("阴") -> R.drawable.ic_weather_overcast
            w.contains("云") -> R.drawable.ic_weather_cloudy
            w.contains("晴") -> R.drawable.ic_weather_sunny
            else -> R.drawable.ic_weather_unknown
        }
    }

    fun getWeatherIconRes(weather: String?) = getIconRes(weather)
}
