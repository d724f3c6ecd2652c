/*
 * Binds each forecast day to a row of item_weather_dialog, showing weekday, weather text, a
 * temperature range and an icon that WeatherUtils picks from the weather text.
 */
package com.weldeza.module.walk.adapter

import app.support.WeatherUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.weldeza.module.walk.R
import com.weldeza.module.walk.data.FutureWeatherX

class WeatherDialogAdapter(mDatas: MutableList<FutureWeatherX>) :
    BaseQuickAdapter<FutureWeatherX, BaseViewHolder>(R.layout.item_weather_dialog, mDatas) {
    override fun convert(holder: BaseViewHolder, item: FutureWeatherX) {
        holder.setText(R.id.tvWeek, item.week)
        holder.setText(R.id.tvWeather, item.weather)
        // Maximum comes first: max 30 and min 21 display as 30°/21°.
        holder.setText(R.id.tvTemperature, "${item.max_temperature}°/${item.min_temperature}°")
        holder.setImageResource(R.id.ivWeather,WeatherUtils.getWeatherIconRes(item.weather))
    }

}
