/*
 * Fills the walk screen's weather card from each non-null FutureWeather emission. It shows the
 * card and writes today's city, icon, description and temperature range. It then sets a click
 * listener that holds this same weather snapshot.
 */
package com.weldeza.module.walk.component

import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import com.base.common.util.visible
import com.weldeza.module.walk.R
import com.weldeza.module.walk.data.FutureWeather
import app.support.WeatherUtils as WeatherIconHelper

class FutureWeatherObserver(val fragment: WalkFragment) : Observer<FutureWeather?> {
    override fun onChanged(t: FutureWeather?) {
        // Null emissions are ignored, so the card keeps whatever it last showed.
        if (t != null) {
            val weatherCard = fragment.requireView().findViewById<LinearLayout>(R.id.llWeather).apply {
                visible()
            }
            fragment.requireView().findViewById<TextView>(R.id.tvLocation).run {
                text = t.today_weather.city
            }
            val weatherImage = fragment.requireView().findViewById<ImageView>(R.id.ivWeather)
            weatherImage.setImageResource(WeatherIconHelper.getIconRes(t.today_weather.weather))
            fragment.requireView().findViewById<TextView>(R.id.tvWeather).run {
                text = t.today_weather.weather
            }
            fragment.requireView().findViewById<TextView>(R.id.tvTemperature).run {
                // Max comes first, then min: 28 and 19 give "28°/19°".
                text = StringBuilder().append(t.today_weather.max_temperature).append("°/")
                    .append(t.today_weather.min_temperature).append("°").toString()
            }
            // A new listener replaces the old one on every emission, so a click opens the latest
            // weather.
            weatherCard.setOnClickListener(WeatherCardClickListener(t, this))
        }
    }
}
