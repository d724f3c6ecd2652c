/*
 * Weather popup that shows today's conditions and a three-column grid of future days from
 * futureWeather, plus an ad slot. futureWeather must be assigned before the view is built;
 * otherwise the weather fields keep their layout defaults, while the close button and the ad still
 * work. The ad comes from AdManager's observable for the "app_tianqi_dialog" slot. The lantern_lay
 * view is shown or hidden as that ad reports showing or hiding.
 */
package com.weldeza.module.walk.dialog

import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ads.core.AdManager
import com.base.common.BaseDialogFragment
import com.weldeza.module.walk.R
import com.weldeza.module.walk.adapter.WeatherDialogAdapter
import com.weldeza.module.walk.data.FutureWeather
import com.weldeza.module.walk.data.FutureWeatherX
import component.AroundMoveFrameLayout
import app.support.WeatherUtils as WeatherIcons

/**
 * 天气弹框
 */
class WeatherDialog : BaseDialogFragment() {

    lateinit var futureWeather: FutureWeather

    companion object {
        fun create(): WeatherDialog {
            return WeatherDialog()
        }
    }

    /**
     * Nothing is placed in frame_ad when the delivered ad data is null or not available.
     */
    private fun initAd() {
        // 广告
        AdManager.getAdData("app_tianqi_dialog")?.observe(this, Observer {
            if (it != null && it.isAvailable) {
                val ad = AdManager.shopAd(it, requireView().findViewById<FrameLayout>(R.id.frame_ad))
                ad?.onShow {
                    // The safe call on view makes this a no-op once the fragment's view no longer
                    // exists.
                    view?.findViewById<AroundMoveFrameLayout>(R.id.lantern_lay)?.visibility = View.VISIBLE
                }
                ad?.onHide {
                    view?.findViewById<AroundMoveFrameLayout>(R.id.lantern_lay)?.visibility = View.GONE
                }
            }
        })
    }

    override fun getLayoutId() = R.layout.dialog_weather

    override fun initView(view: View) {

        if (this::futureWeather.isInitialized) {
            view.findViewById<TextView>(R.id.tvLocation).text = futureWeather.today_weather.city
            view.findViewById<TextView>(R.id.tvData).text = futureWeather.today_weather.cur_date_txt
            // For example, a now_temperature of 23 is shown as "23°".
            view.findViewById<TextView>(R.id.tvCurrentTemp).text = "${futureWeather.today_weather.now_temperature}°"
            view.findViewById<TextView>(R.id.tvWeather).text = futureWeather.today_weather.weather
            // The icon resource is chosen from the weather text itself.
            view.findViewById<ImageView>(R.id.ivWeather).setImageResource(WeatherIcons.getIconRes(futureWeather.today_weather.weather))
            // Shown as maximum over minimum, so 28 and 19 display as "28°/19°".
            view.findViewById<TextView>(R.id.tvTemperature).text = "${futureWeather.today_weather.max_temperature}°/${futureWeather.today_weather.min_temperature}°"
            view.findViewById<RecyclerView>(R.id.rvWeatherDialog).apply {
                layoutManager = GridLayoutManager(context, 3)
                adapter = WeatherDialogAdapter(futureWeather.future_weather as MutableList<FutureWeatherX>)
            }
        }
        view.findViewById<ImageView>(R.id.ivWeatherClose).setOnClickListener { dismissAllowingStateLoss() }

        initAd()

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
