/*
 * Handles a click on the weather card by building a non-cancelable WeatherDialog with the captured
 * weather and queuing it on the main dialog pool under the weatherdialog tag.
 */
package com.weldeza.module.walk.component

import android.view.View
import lib.base.app.util.DialogPoolHolder
import com.base.common.util.DialogPool
import com.weldeza.module.walk.data.FutureWeather
import com.weldeza.module.walk.dialog.WeatherDialog

class WeatherCardClickListener(private val weather: FutureWeather, private val observer: FutureWeatherObserver) : View.OnClickListener {
    override fun onClick(v: View?) {
        val dialog = WeatherDialog.create()
        dialog.isCancelable = false
        dialog.futureWeather = weather
        // A new dialog is built on each click. If the fragment has no fragmentManager, the dialog
        // is never queued.
        observer.fragment.fragmentManager?.run {
            DialogPoolHolder.get("main").enqueue(DialogPool.PriorityDialog(dialog, "weatherdialog", this, 1))

        }
    }


}
