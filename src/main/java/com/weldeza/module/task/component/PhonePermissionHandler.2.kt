/*
 * Bridge handler that asks for the phone-state permission through the shared activity when it is
 * not yet granted, and answers the page at once.
 */
package com.weldeza.module.task.component

import android.Manifest
import android.content.pm.PackageManager
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.base.common.BaseActivity
import wendu.webviewjavascriptbridge.WVJBWebView

object PhonePermissionHandler : WVJBWebView.WVJBHandler<Any, Any> {
    override fun handler(obj: Any?, callback: WVJBWebView.WVJBResponseCallback<Any>) {
        try {
            if (ContextCompat.checkSelfPermission(BaseActivity.activity2, Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) { // 没有获得授权，申请授权
                // Request code 5 is the value the activity's permission result callback receives
                // for this request.
                ActivityCompat.requestPermissions(BaseActivity.activity2,
                        arrayOf(Manifest.permission.READ_PHONE_STATE),
                        5)
            }
            // The reply comes right after the request is raised, before the user answers. So "1"
            // means the check ran, not that permission was granted.
            callback.onResult("1")
        } catch (throwable: Exception) {
            callback.onResult("0")
        }
    }

}
