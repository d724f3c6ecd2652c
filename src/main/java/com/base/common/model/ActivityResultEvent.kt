package com.base.common.model

import android.content.Intent

/** One activity result, as BaseActivity hands it to OnActivityResultLiveData. */
data class ActivityResultEvent(val requestCode: Int, val resultCode: Int, val data: Intent?)
