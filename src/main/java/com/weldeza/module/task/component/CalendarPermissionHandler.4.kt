/*
 * Serves a JavaScript bridge call that needs calendar read and write access before turning a
 * notification switch on. When neither permission is missing, it rechecks the full grant state
 * and, on the main thread, passes the RxPermissions instance and bridge callback to
 * NotificationSwitchHandler. Otherwise it requests the missing permissions and hands the grouped
 * results to CalendarPermissionResultListener; CalendarPermissionErrorLogger handles stream
 * errors.
 */
package com.weldeza.module.task.component

import android.Manifest
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import app.support.CalendarPermissionConfig
import com.base.common.BaseActivity
import lib.base.common.router.AdPresenter
import com.tbruyelle.rxpermissions2.RxPermissions
import io.reactivex.rxkotlin.subscribeBy
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import wendu.webviewjavascriptbridge.WVJBWebView
import lib.base.common.log.Logger

object TaskNotifyHandler : WVJBWebView.WVJBHandler<Any, Any> {
    override fun handler(data: Any?, callback: WVJBWebView.WVJBResponseCallback<Any>) {
        // RxPermissions needs an AppCompatActivity, so without one the handler returns before any
        // reply.
        val activity: AppCompatActivity = AdPresenter.instance.currentActivity() as? AppCompatActivity ?: return
        val rxPermissions = RxPermissions(activity)
        // Keeps only the ungranted permissions, so an empty array means both are already granted.
        val permissions = listOf(Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR).filterNot(rxPermissions::isGranted).run {
            toTypedArray()
        }
        if (permissions.isEmpty()) {
            Logger.tag("Permissions").log("requestPermission onSuccess")
            Logger.tag("insertCalendar").log(
                "requestPermission onSuccess"
            )
            //已经获得权限
            if (rxPermissions.isGranted(Manifest.permission.WRITE_CALENDAR) && rxPermissions.isGranted(Manifest.permission.READ_CALENDAR) && CalendarPermissionConfig.checkOp(BaseActivity.activity2, CalendarPermissionConfig.writeOp()) && CalendarPermissionConfig.checkOp(BaseActivity.activity2, CalendarPermissionConfig.readOp()) && !rxPermissions.isRevoked(Manifest.permission.READ_CALENDAR) && !rxPermissions.isRevoked(Manifest.permission.WRITE_CALENDAR) && !ActivityCompat.shouldShowRequestPermissionRationale(BaseActivity.activity2, Manifest.permission.READ_CALENDAR) && !ActivityCompat.shouldShowRequestPermissionRationale(BaseActivity.activity2, Manifest.permission.WRITE_CALENDAR)) {
                // This runs only when the combined check passes: both permissions granted, both
                // app ops allowed by CalendarPermissionConfig.checkOp, neither revoked, and no
                // rationale pending.
                GlobalScope.launch(Dispatchers.Main) { NotificationSwitchHandler(rxPermissions, callback).notifySwitchOn() }
            }
        } else {
            // buffer(2) collects the results for up to two requested permissions into one list, so
            // the listener judges them together.
            rxPermissions.requestEach(*permissions)
                .buffer(2)
                .subscribeBy(onError =CalendarPermissionErrorLogger ,
                    onNext = CalendarPermissionResultListener(rxPermissions, callback)
                )
        }

    }
}
