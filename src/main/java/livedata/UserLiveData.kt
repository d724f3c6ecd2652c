/*
 * A shared LiveData used only as a signal. liveData returns the object itself.
 */
package livedata

import androidx.lifecycle.MutableLiveData

/** Signals (value 0) that the stored user changed. */
object UserLiveData : MutableLiveData<Int>() {
    val liveData: MutableLiveData<Int> get() = this
}
