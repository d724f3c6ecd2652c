/*
 * Requests the phone-state permission on the current activity when it is not yet granted. It
 * replies "1" at once, without waiting for the user's answer. Errors reply "0".
 */
package com.weldeza.module.task.component

import android.Manifest
import android.content.pm.PackageManager

import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat

import com.base.common.BaseActivity

object PhonePermissionBridge : ZmX5WebView.JsHandler<Any?, Any?> {
    override fun handle(data: Any?, callback: ZmX5WebView.JsCallback<Any?>) {
        try {
            val activity = BaseActivity.getActivity2()
            val permission = Manifest.permission.READ_PHONE_STATE
            // When the permission is already granted, nothing is requested and the reply is still
            // "1".
            if (ContextCompat.checkSelfPermission(
                    activity,
                    permission
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                // The user's answer arrives later through the activity's permission-result
                // callback, not through this reply.
                ActivityCompat.requestPermissions(
                    activity,
                    arrayOf(permission),
                    5
                )
            }
            callback.onResult("1")
        } catch (e: Exception) {
            callback.onResult("0")
        }
    }
}
