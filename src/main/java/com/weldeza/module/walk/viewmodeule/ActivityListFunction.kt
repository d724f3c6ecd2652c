/*
 * Maps each emission of a Void? trigger, which can only be null, to
 * WalkRepository.getNewActivityList() so a switchMap can refetch on demand.
 */
package com.weldeza.module.walk.viewmodeule

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import com.weldeza.module.walk.data.NewActivityAll
import com.weldeza.module.walk.repository.WalkRepository

object ActivityListFunction : Function<Void?, LiveData<NewActivityAll>> {

    override fun apply(aVoid: Void?): LiveData<NewActivityAll> {
        return WalkRepository.getNewActivityList()
    }

}
