/*
 * Shared LiveData singleton that carries ActivityResultEvent values between callers.
 */
package com.base.common.livedata

import androidx.lifecycle.MutableLiveData
import com.base.common.model.ActivityResultEvent

object OnActivityResultLiveData : MutableLiveData<ActivityResultEvent>()
