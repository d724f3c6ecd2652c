/*
 * Shows centered toasts from any thread. toast drops null messages and runs makeToast directly on
 * the main looper. From other threads it posts makeToast to the Main dispatcher. The default
 * context is the current activity, falling back to the application, and it is resolved at call
 * time.
 */
package com.base.common.util

import android.content.Context
import android.os.Looper
import android.view.Gravity
import android.widget.Toast
import com.base.common.BaseActivity
import com.base.common.BaseApplication
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

object ToastUtils {
    fun toast(message: String? = "", duration: Int = Toast.LENGTH_SHORT,
              activity: Context? = BaseActivity.currentActivity() ?: BaseApplication.app)
    {
        // Only null is ignored, so an empty string still shows an empty toast.
        if (message == null) {
            return
        }
        if (Looper.myLooper() == Looper.getMainLooper()) {
            makeToast(message, duration, activity)
        } else {
            // The coroutine keeps the context that was resolved on the calling thread.
            GlobalScope.launch(Dispatchers.Main) {makeToast(message, duration, activity)}
        }
    }

    fun show(message: String?) = toast(message)
    fun showToastNow(message: String?) = toast(message)

    private fun makeToast(message: String = "", duration: Int = Toast.LENGTH_SHORT, activity: Context? = BaseActivity.currentActivity() ?: BaseApplication.app) {
        if (activity != null) {
            // Created with empty text and then filled by setText, and nothing is shown when no
            // context is available.
            Toast.makeText(activity, "", duration).apply {
                setText(message)
                setGravity(Gravity.CENTER, 0, 0)
            }.show()
        }
    }
}
