/*
 * Supplies switchMap with WalkRepository.getActivityCoin(); the Int trigger value is never read,
 * so every emission makes the same call again.
 */
package com.weldeza.module.walk.viewmodeule

import androidx.arch.core.util.Function
import androidx.lifecycle.LiveData
import com.weldeza.module.walk.data.ActivityBubbleEntity
import com.weldeza.module.walk.repository.WalkRepository

object ActivityBubbleFunction : Function<Int?, LiveData<List<ActivityBubbleEntity>>> {

    override fun apply(integer: Int?): LiveData<List<ActivityBubbleEntity>> {
        return WalkRepository.getActivityCoin()
    }

}
