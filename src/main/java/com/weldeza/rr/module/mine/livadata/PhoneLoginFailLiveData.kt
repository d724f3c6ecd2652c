/*
 * A single process-wide Boolean LiveData. liveData and instance both return the object itself, so
 * every observer shares one value.
 */
package com.weldeza.rr.module.mine.livadata

import androidx.lifecycle.MutableLiveData

/** Set to true when a phone login is refused because the account was deleted. */
object PhoneLoginFailLiveData : MutableLiveData<Boolean>() {
    val liveData: MutableLiveData<Boolean> get() = this
    val instance: MutableLiveData<Boolean> get() = this
}
