/*
 * Today's weather plus a list of coming days. Fields default to empty strings, TodayWeather() or
 * an empty list.
 */
package com.weldeza.module.walk.data

data class FutureWeather(val today_weather: TodayWeather = TodayWeather(), val future_weather: List<FutureWeatherX> = emptyList())

data class TodayWeather(
    val city: String = "",
    val weather: String = "",
    val max_temperature: String = "",
    val min_temperature: String = "",
    val cur_date_txt: String = "",
    val now_temperature: String = ""
)
