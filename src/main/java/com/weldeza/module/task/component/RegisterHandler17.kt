/*
 * Answers a WebView bridge call by making sure the app holds both calendar permissions, then
 * replying true. It takes the current activity from AdPresenter and asks RxPermissions which of
 * WRITE_CALENDAR and READ_CALENDAR are missing. It then either goes straight to the final check or
 * first asks the user for just the missing ones. The final check repeats the grant test and adds
 * app-op, revocation and rationale tests before the reply is posted from a GlobalScope coroutine.
 * The incoming data is not read.
 */
package com.weldeza.module.task.component

import android.Manifest
import androidx.core.app.ActivityCompat
import app.base.ad.presenter.AdPresenter
import app.support.CalendarPermissionConfig
import com.base.common.BaseActivity
import com.tbruyelle.rxpermissions2.RxPermissions
import common.log.Logger
import io.reactivex.rxkotlin.p
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import m.b.b1
import wendu.webviewjavascriptbridge.WVJBWebView

object RegisterHandler17 : WVJBWebView.WVJBHandler<Any, Any> {

    override fun handler(data: Any, callback: WVJBWebView.WVJBResponseCallback<Any>) {
        val activity2 = AdPresenter.currentActivity()
        val arrayList = arrayListOf<String>()
        activity2?.let { it ->
            val r = RxPermissions(it)
            var allgranted = true
            // Collects the permissions not yet granted; e.g. with READ_CALENDAR granted and
            // WRITE_CALENDAR not, arrayList becomes [WRITE_CALENDAR] and allgranted turns false,
            // so only that one is requested below.
            for (j in arrayOf(
                Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR
            )) {
                if (!r.isGranted(j)) {
                    allgranted = false
                    arrayList.add(j)
                }
            }
            if (allgranted) {
                Logger.tag("Permissions").log("requestPermission onSuccess")
                Logger.tag("insertCalendar").log("requestPermission onSuccess")
                // Besides isGranted, the reply needs both calendar app-ops to pass checkOp,
                // neither permission to be revoked, and no rationale pending for either; if any
                // test fails no reply is sent. These checks use BaseActivity.activity, not the
                // activity r was built from.
                if (r.isGranted(Manifest.permission.WRITE_CALENDAR) && r.isGranted(Manifest.permission.READ_CALENDAR)
                    && CalendarPermissionConfig.checkOp(
                        BaseActivity.activity, CalendarPermissionConfig.writeCalendarOp()
                    ) && CalendarPermissionConfig.checkOp(
                        BaseActivity.activity, CalendarPermissionConfig.readCalendarOp()
                    ) && !r.isRevoked(Manifest.permission.READ_CALENDAR) && !r.isRevoked(Manifest.permission.WRITE_CALENDAR)
                    && !ActivityCompat.shouldShowRequestPermissionRationale(
                        BaseActivity.activity, Manifest.permission.READ_CALENDAR
                    )
                    && !ActivityCompat.shouldShowRequestPermissionRationale(
                        BaseActivity.activity,
                        Manifest.permission.WRITE_CALENDAR
                    )
                ) {
                    // The reply runs in a GlobalScope coroutine, so it is not tied to the
                    // activity's lifecycle.
                    GlobalScope.launch(b1.e()) {

                        callback.onResult(
                            true
                        )
                    }
                }


            } else {
                // Requests only the missing permissions; buffer(2) gathers the per-permission
                // results into lists of up to two, so when both were missing the lambda inspects
                // them together.
                val v = r.requestEach(
                    *arrayList.toTypedArray()
                ).buffer(2)

                // Stream errors go to OnPermissionError17, which only logs.
                v.p(OnPermissionError17, onNext = { p ->
                    p.forEach {
                        // The lambda returns at the first denied entry, so the success check below
                        // runs only when every buffered entry was granted; the rationale flag only
                        // decides which log line is written.
                        if (!it.granted) {
                            if (it.shouldShowRequestPermissionRationale) {
                                listOf(it.name).forEach {

                                    Logger.tag("insertCalendar").d("requestPermission onFailure${it}")
                                }
                                Logger.tag("Permissions").d("requestPermission onFailure")
                            } else {
                                listOf(it.name).forEach {

                                    Logger.tag("insertCalendar").d("requestPermission onFailureWithNeverAsk${it}")
                                }
                                Logger.tag("Permissions").d("requestPermission onFailureWithNeverAsk")
                            }
                            return@p
                        }
                    }
                    Logger.tag("insertCalendar").log("requestPermission onSuccess")
                    if (r.isGranted(Manifest.permission.WRITE_CALENDAR) && r.isGranted(Manifest.permission.READ_CALENDAR)
                        && CalendarPermissionConfig.checkOp(
                            BaseActivity.activity, CalendarPermissionConfig.writeCalendarOp()
                        ) && CalendarPermissionConfig.checkOp(
                            BaseActivity.activity, CalendarPermissionConfig.readCalendarOp()
                        ) && !r.isRevoked(Manifest.permission.READ_CALENDAR) && !r.isRevoked(Manifest.permission.WRITE_CALENDAR)
                        && !ActivityCompat.shouldShowRequestPermissionRationale(
                            BaseActivity.activity, Manifest.permission.READ_CALENDAR
                        )
                        && !ActivityCompat.shouldShowRequestPermissionRationale(
                            BaseActivity.activity,
                            Manifest.permission.WRITE_CALENDAR
                        )
                    ) {
                        GlobalScope.launch(b1.e()) {

                            callback.onResult(
                                true
                            )
                        }
                    }
                })
            }

        }
    }
}
