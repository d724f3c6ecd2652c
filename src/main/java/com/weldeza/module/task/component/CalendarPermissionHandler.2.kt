/*
 * Handles the result list of an RxPermissions calendar request. The first denied entry is logged
 * as either a plain refusal or a never-ask refusal, and processing stops there. When every entry
 * is granted, it checks read and write calendar permission again, along with the
 * CalendarPermissionConfig op checks, revocation and rationale state for BaseActivity's activity2.
 * Only if all of these pass does it schedule two fixed reminder notices on an IO coroutine.
 */
package com.weldeza.module.task.component

import android.Manifest
import androidx.core.app.ActivityCompat
import com.base.common.BaseActivity
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import lib.base.common.router.AdPresenter
import app.analytics.ReminderScheduler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import lib.base.common.log.Logger
import app.support.CalendarPermissionConfig

/**
 * Acts as a plain (List<Permission?>) -> Unit function value, so it can be passed wherever such a
 * callback is expected. The RxPermissions instance is kept for the granted and revoked checks made
 * after the result arrives.
 */
internal class RefreshCalendarResultHandler(private val rxPermissions: RxPermissions) : ((List<Permission?>) -> Unit) {

    override fun invoke(permissions: List<Permission?>) {
        handlePermissionResult(permissions)
    }

    private fun handlePermissionResult(permissions: List<Permission?>) {
        for (permission in permissions) {
            // The first denied entry returns at once, so nothing is scheduled. A denied entry
            // whose shouldShowRequestPermissionRationale is false is logged as never ask again.
            if (!permission!!.granted){
                if(permission.shouldShowRequestPermissionRationale){
                    for(tag in listOf(permission.name)){
                        Logger.tag("Calendar").debug("requestPermission onFailure$tag")
                    }
                    Logger.tag("Permissions").debug("requestPermission onFailure")
                } else {
                    for(tag in listOf(permission.name)){
                        Logger.tag("Calendar").debug("requestPermission onFailureWithNeverAsk$tag")
                    }
                    Logger.tag("Permissions").debug("requestPermission onFailureWithNeverAsk")
                }
                return
            }
        }
        Logger.tag("Calendar").info("requestPermission onSuccess")
        // Starts true and is cleared if either calendar permission is missing. For example, READ
        // granted but WRITE not gives false and skips scheduling.
        var hasCalendarPerm = true
        if (rxPermissions.isGranted(Manifest.permission.WRITE_CALENDAR)) {
        } else {
            hasCalendarPerm = false
        }
        if (rxPermissions.isGranted(Manifest.permission.READ_CALENDAR)) {
        } else {
            hasCalendarPerm = false
        }

        if (hasCalendarPerm) {
            val hasEasyPermission = (CalendarPermissionConfig.checkOp(
                BaseActivity.Companion.activity2, CalendarPermissionConfig.readCalendarOp()
            )) && CalendarPermissionConfig.checkOp(
                BaseActivity.Companion.activity2, CalendarPermissionConfig.writeCalendarOp()
            )
            // All five conditions must hold. If a rationale would still show for either
            // permission, no reminders are set.
            if (hasEasyPermission
                && !rxPermissions.isRevoked(Manifest.permission.READ_CALENDAR)
                && !rxPermissions.isRevoked(Manifest.permission.WRITE_CALENDAR)
                && !ActivityCompat.shouldShowRequestPermissionRationale(
                    BaseActivity.Companion.activity2,
                    Manifest.permission.READ_CALENDAR
                )
                && !ActivityCompat.shouldShowRequestPermissionRationale(
                    BaseActivity.Companion.activity2,
                    Manifest.permission.WRITE_CALENDAR
                )
            ) {
                // GlobalScope keeps the scheduling off the main thread and outside any lifecycle.
                // The two notices run one after the other, with 8 and then 15 as the third
                // argument.
                GlobalScope.launch(Dispatchers.IO) {
                    ReminderScheduler.scheduleNotice(
                        AdPresenter.router.currentActivity(),
                        "【人人健步】手指点一点，奖励轻松得，勤签到快提现",
                        8
                    )
                    ReminderScheduler.scheduleNotice(
                        AdPresenter.router.currentActivity(),
                        "【人人健步】幸运大转盘，看图猜答案，动手动脑赢金币",
                        15
                    )
                }
            }
        }
    }
}
