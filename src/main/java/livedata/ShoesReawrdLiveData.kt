package livedata

import androidx.lifecycle.MutableLiveData
import data.ShoesRewardEntity

/** The pending shoes reward, shown once by the walk tab. */
object ShoesReawrdLiveData : MutableLiveData<ShoesRewardEntity?>() {
    val liveData get() = this
    fun clear() = postValue(null)
    /** Observers look at the pending reward again. */
    fun refresh() = postValue(value)
}
