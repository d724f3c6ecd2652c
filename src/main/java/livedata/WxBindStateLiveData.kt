/*
 * A shared LiveData for the bind result. liveData returns the object itself for observing or
 * posting.
 */
package livedata

import androidx.lifecycle.MutableLiveData
import data.UserInfoEntity

/** The answer of the last WeChat bind (null when the request failed). */
object WxBindStateLiveData : MutableLiveData<UserInfoEntity>() {
    val liveData: MutableLiveData<UserInfoEntity> get() = this
}
