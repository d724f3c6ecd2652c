/*
 * Checks READ_PHONE_STATE for the current activity and, if it is not granted, starts the system
 * request with request code 5. It answers "1" at once, before the user decides, so the page learns
 * only that the request was made, not its outcome.
 */
package com.weldeza.module.task.component

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.base.common.BaseActivity
import wendu.webviewjavascriptbridge.WVJBWebView

/**
 * 主动申请电话设备信息权限。
 */
object ReadPhoneStatePermissionHandler : WVJBWebView.k_2<Any, Any> {
    override fun a(message: Any, callback: WVJBWebView.n_2<Any>) {
        try {
            if (ContextCompat.checkSelfPermission(BaseActivity.currentActivity(), Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED
            ) {
                ActivityCompat.requestPermissions(
                    BaseActivity.currentActivity(),
                    arrayOf(Manifest.permission.READ_PHONE_STATE),
                    5
                )
            }
            callback.onResult("1")
        } catch (e: Exception) {
            callback.onResult("0")
        }
    }

}
