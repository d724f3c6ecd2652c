/*
 * Each LiveData getter starts a GlobalScope IO coroutine, returns a fresh LiveData at once, and
 * posts into it when the server answers. getWidgetCheck is the one blocking call. getDayHourData
 * fetches the 24-hour and 15-day forecasts, saves the non-empty lists as Gson JSON, and also posts
 * to the target registered by setCityNameToRepository when the cities match.
 */
package repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.base.common.Custom
import configs.Constants
import configs.customOkHttp
import configs.parseData
import configs.parseList
import configs.responseCode
import configs.sharedPrefs
import data.CalendarEntity
import data.DayHourEntity
import data.WeatherModel
import data.WidgetCheckEntity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * Weather and widget data. Forecasts are kept in preferences ("weather_hour_24", "weather_day_15")
 * for the home-screen widget, which reads them back.
 */
object WeatherRepository {

    /**
     * Only the city registered last receives the extra post to dayHourTarget.
     */
    private var cityName = ""
    private var dayHourTarget: MutableLiveData<DayHourEntity>? = null

    fun setCityNameToRepository(city: String, target: MutableLiveData<DayHourEntity>) {
        cityName = city
        dayHourTarget = target
    }

    fun getDayHourData(city: String): LiveData<DayHourEntity> {
        val result = MutableLiveData<DayHourEntity>()
        GlobalScope.launch(Dispatchers.IO) {
            // The two fetches run one after the other on the same coroutine, so the day forecast
            // waits for the hour one.
            val hours = fetchForecast("/weather/twentyFour", city)
            val days = fetchForecast("/weather/fifteenDays", city)
            Custom.instance.sharedPrefs().edit().apply {
                // An empty list, which is also what a failed fetch gives, leaves the stored JSON
                // untouched, so the widget keeps its last good data.
                if (hours.isNotEmpty()) putString("weather_hour_24", Constants.getGson().toJson(hours))
                if (days.isNotEmpty()) putString("weather_day_15", Constants.getGson().toJson(days))
            }.apply()
            val entity = DayHourEntity(hours, days)
            // The entity is posted even when both lists are empty.
            result.postValue(entity)
            // The registered target gets the entity only when the fetched city is the registered
            // one. A call for any other city posts only to its own result.
            if (city == cityName) dayHourTarget?.postValue(entity)
        }
        return result
    }

    private fun fetchForecast(url: String, city: String): List<WeatherModel> {
        val response = Custom.instance.customOkHttp().post {
            setUrl(url)
            setParams(mapOf("county" to city))
        }
        // A null response or a nonzero code gives an empty list rather than an error.
        return if (response != null && response.responseCode() == 0) {
            response.parseList(WeatherModel::class.java)
        } else emptyList()
    }

    fun getCalendar(): LiveData<CalendarEntity> {
        val result = MutableLiveData<CalendarEntity>()
        GlobalScope.launch(Dispatchers.IO) {
            val response = Custom.instance.customOkHttp().post {
                setUrl("/appwidgt")
            }
            if (response != null && response.responseCode() == 0) {
                // On failure nothing is posted, so observers of the returned LiveData never
                // receive a value.
                result.postValue(response.parseData(CalendarEntity::class.java))
            }
        }
        return result
    }

    /**
     * Makes the same request as getCalendar.
     */
    fun getYellowCalendar() = getCalendar()

    /** Blocking: call off the main thread. */
    fun getWidgetCheck(): WidgetCheckEntity? {
        val response = Custom.instance.customOkHttp().post {
            setUrl("/widget/info")
        }
        // Returns null for a missing answer or a nonzero code.
        return if (response != null && response.responseCode() == 0) {
            response.parseData(WidgetCheckEntity::class.java)
        } else null
    }
}
