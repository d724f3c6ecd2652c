/*
 * A shared LiveData whose liveData property returns the object itself, so callers observe or post
 * through it.
 */
package livedata

import androidx.lifecycle.MutableLiveData

/** WeChat login progress: 0 loading, 1 done, 2 failed. */
object LoginLiveData : MutableLiveData<Int>() {
    val liveData: MutableLiveData<Int> get() = this
}
