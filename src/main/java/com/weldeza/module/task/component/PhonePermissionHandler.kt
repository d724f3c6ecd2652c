/*
 * Handles the result of a permission request for a phone call. Any denied permission answers the
 * page "0". When all are granted and the call and calendar permission checks pass, dialPhone runs
 * on the main thread. dialPhone parses the page payload into RRX5WebViewHelper.gameJson, opens the
 * dialer with the given number and answers "1".
 */
package com.weldeza.module.task.component

import android.content.Intent
import android.net.Uri
import androidx.core.app.ActivityCompat
import com.base.common.BaseActivity
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import app.support.CalendarPermissionConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import lib.base.app.helper.AdPresenter
import org.json.JSONException
import org.json.JSONObject
import util.log.TagLogger

internal class PhonePermissionHandler internal constructor(
    private val rxPermissions: RxPermissions,
    private val data: Any,
    private val callback: ZmX5WebView.JsCallback<Any>
) : Function1<MutableList<Permission>, Unit> {

    override fun invoke(list: MutableList<Permission>) {

        // The first denied permission ends both the loop and the method, so later entries are not
        // examined.
        for (permission in list) {
            if (!permission.granted) {
                if (permission.shouldShowRequestPermissionRationale) {
                    val name = permission.name
                    for (str in listOf(name)) {
                        TagLogger.tag("callPhone").d("requestPermission onFailure$str")
                    }
                    TagLogger.tag("Permissions").d("requestPermission onFailure")
                    callback.onResult("0")
                    return
                }
                // Denied without a rationale to show, which is logged as never-ask-again; the page
                // gets "0".
                val name = permission.name
                listOf(name)
                TagLogger.tag("Permissions").d("requestPermission onFailureWithNeverAsk")
                callback.onResult("0")
                return
            }

        }
        TagLogger.tag("callPhone ").i("requestPermission onSuccess")

        // If any of these checks fails after all requested permissions were granted, nothing is
        // dialled and callback is never called.
        if (rxPermissions.isGranted("android.permission.CALL_PHONE")
            && CalendarPermissionConfig.hasPermissions(BaseActivity.currentActivity(), CalendarPermissionConfig.permissions()) && !rxPermissions.isRevoked("android.permission.CALL_PHONE")
            && !ActivityCompat.shouldShowRequestPermissionRationale(
                BaseActivity.currentActivity(),
                "android.permission.CALL_PHONE"
            )
        ) {
            GlobalScope.launch(Dispatchers.Main) {

                dialPhone(data, callback)
            }


        }
    }
}


internal fun dialPhone(
    data: Any,
    callback: ZmX5WebView.JsCallback<Any>
) {
    // Malformed data answers "0".
    RRX5WebViewHelper.gameJson = try { JSONObject(data.toString()) } catch (e: JSONException) { callback.onResult("0"); return }

    // A payload without "phone" yields an empty string, which skips the dial below but still
    // answers "1".
    val phone =  if(RRX5WebViewHelper.gameJson.has("phone")) {
        RRX5WebViewHelper.gameJson.getString("phone")
    } else {
        ""
    }

    if (phone.isNotEmpty()) {
        val intent = Intent()
            .setAction("android.intent.action.DIAL")
            .setData(Uri.parse("tel:$phone"))

        // ACTION_DIAL only opens the dialer with the number filled in. If topActivity() is null,
        // nothing starts, but the page still receives "1".
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK;
        AdPresenter.topActivity()?.startActivity(intent)
    }

    callback.onResult("1")
}
