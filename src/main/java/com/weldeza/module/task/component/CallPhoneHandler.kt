/*
 * Answers a JavaScript request from the web view by making sure CALL_PHONE is held before
 * onCallPhonePermissionGranted runs. Missing permissions are requested through RxPermissions, and
 * their results go to PermissionResultHandler. When the permission is already granted, the call
 * goes ahead on an IO coroutine only if CalendarPermissionConfig enables it and the permission is
 * neither revoked nor flagged for a rationale.
 */
package com.weldeza.module.task.component

import android.Manifest
import androidx.core.app.ActivityCompat
import app.support.CalendarPermissionConfig
import com.base.common.BaseActivity
import com.tbruyelle.rxpermissions2.RxPermissions
import core.base.app.helper.AdPresenter
import io.reactivex.rxkotlin.subscribeBy
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import util.debug.DebugLog

object CallPhoneHandler : ZmX5WebView.JsHandler<Any, Any> {
    override fun handle(data: Any, callback: ZmX5WebView.JsCallback<Any>) {
        // With no current activity the request is dropped, and the callback is never answered.
        val activity = AdPresenter.getActivity()?:return
        val permissions = arrayOf(Manifest.permission.CALL_PHONE)
        var rxPermissions = RxPermissions(activity)
        // only the permissions not granted yet are requested
        val denyPermissions = permissions.filter { !rxPermissions.isGranted(it) }
        if (denyPermissions.isNotEmpty()) {
            // buffer(permissions.size) gathers the per-permission results into one list before
            // PermissionResultHandler sees them. With the single permission here, that list holds
            // one result.
            rxPermissions.requestEach(*denyPermissions.toTypedArray())
                .buffer(permissions.size)
                .subscribeBy(
                    onError = PermissionErrorHandler,
                    onNext = PermissionResultHandler(rxPermissions,data,callback)
                )
        } else {
            DebugLog.tag("Permissions").log("requestPermission onSuccess")
            DebugLog.tag("callPhone ").log("requestPermission onSuccess")
            if (rxPermissions.isGranted(Manifest.permission.CALL_PHONE) && CalendarPermissionConfig.isEnabled(
                    BaseActivity.activity2
                    ,CalendarPermissionConfig.requestKey()
                )) {
                // If either check fails, nothing runs and the callback gets no answer.
                if (!rxPermissions.isRevoked(Manifest.permission.CALL_PHONE) &&
                    !ActivityCompat.shouldShowRequestPermissionRationale(
                        BaseActivity.activity2,
                        Manifest.permission.CALL_PHONE
                    )
                ) {
                    GlobalScope.launch(Dispatchers.IO) { onCallPhonePermissionGranted(rxPermissions,data,callback) }
                }
            }
        }
    }

}
