/*
 * Turns each null emission of the calendar trigger into a new
 * WeatherRepository.getYellowCalendar() call, for use as a switchMap function.
 */
package com.weldeza.module.walk.viewmodeule

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import data.CalendarEntity
import repository.WeatherRepository

object CalendarFunction : Function<Void?, LiveData<CalendarEntity>> {

    override fun apply(integer: Void?): LiveData<CalendarEntity> {
        return WeatherRepository.getYellowCalendar()
    }

}
