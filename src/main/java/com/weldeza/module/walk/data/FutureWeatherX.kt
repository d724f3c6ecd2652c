/*
 * One coming day: weekday, weather and max and min temperatures, all as text.
 */
package com.weldeza.module.walk.data

data class FutureWeatherX(val week: String = "", val weather: String = "", val max_temperature: String = "", val min_temperature: String = "")
