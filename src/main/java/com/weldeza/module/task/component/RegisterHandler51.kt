/*
 * Bridge handler that, once the phone permission is available, reads a phone number from the
 * page's JSON and opens the dialer with it. It first finds which permissions in the one-entry
 * array are still missing and runs the local onSuccess at once if none are; otherwise it requests
 * them and runs onSuccess only when no result is refused. The page gets the reply "1" only from
 * inside onSuccess, so a refusal or an onError leaves it without a reply.
 */
package com.weldeza.module.task.component

import android.Manifest
import android.content.Intent
import android.net.Uri
import androidx.core.app.ActivityCompat
import com.base.common.BaseActivity
import e.b.a.h.b_2
import e.n.a.c_2
import io.reactivex.rxkotlin.p
import l.d1.t_2
import m.b.b1
import m.b.g_2
import m.b.r1
import org.json.JSONObject
import wendu.webviewjavascriptbridge.WVJBWebView
import x.a.a

object RegisterHandler51 : WVJBWebView.WVJBHandler<Any, Any> {

    override fun handler(data: Any, callback: WVJBWebView.WVJBResponseCallback<Any>) {
        // When b_2.g.f() yields null, nothing runs and the page callback is never invoked.
        val toRequest = b_2.g.f()
        if (toRequest != null) {
            val rxPermissions = c_2(toRequest)
            val permissionArray = arrayOf(Manifest.permission.CALL_PHONE)
            // 只申请尚未授予的权限
            val notGranted = permissionArray.filter { !rxPermissions.j(it) }

            // 权限通过后，在主线程解析页面数据并拨号
            fun onSuccess() {
                a.q("callPhone ").a("requestPermission onSuccess")
                // All three checks here must pass; if any fails, onSuccess returns without dialing
                // and without replying to the page.
                if (rxPermissions.j(Manifest.permission.CALL_PHONE)) {
                    if (z.c_2.m0.n0(BaseActivity.getActivity2(), z.c_2.m0.p()) &&
                        !rxPermissions.l(Manifest.permission.CALL_PHONE) &&
                        !ActivityCompat.shouldShowRequestPermissionRationale(
                            BaseActivity.getActivity2(),
                            Manifest.permission.CALL_PHONE
                        )
                    ) {
                        g_2.f(r1.a, b1.e()) {
                            // Throws JSONException when data's string form is not a JSON object.
                            // The parsed object replaces the shared game object that
                            // ShowGameAdDialog2 later reads "isSuccess" and "level" from.
                            val obj = JSONObject(data.toString())
                            GameWVJBWebViewHelper.setGameJsonObject(obj)

                            // A missing "phone" key gives an empty string, so no dial happens but
                            // the reply "1" below is still sent.
                            val phone =
                                if (GameWVJBWebViewHelper.getGameJsonObject().has("phone")) GameWVJBWebViewHelper.getGameJsonObject().getString(
                                    "phone"
                                ) else ""

                            if (phone.isNotEmpty()) {
                                val intent = Intent()
                                intent.action = Intent.ACTION_DIAL
                                // For example, a "phone" value of "12345" becomes the URI
                                // tel:12345, which ACTION_DIAL opens in the dialer without placing
                                // the call.
                                intent.data = Uri.parse("tel:"+ phone)
                                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                val context = b_2.g.f()
                                // If the context lookup now returns null, the dial is skipped but
                                // the page is still answered.
                                if (context != null) {
                                    context.startActivity(intent)
                                }
                            }

                            callback.onResult("1")
                        }
                    }
                }
            }

            // With nothing left to request, no permission request is made and onSuccess runs
            // directly.
            if (notGranted.isEmpty()) {
                a.q("Permissions").a("requestPermission onSuccess")
                onSuccess()
            } else {
                //判断权限
                rxPermissions.r(*notGranted.toTypedArray()).F(permissionArray.size).p(
                    onError = {
                        //permission request failure
                        a.q("Permissions").d("requestPermission onError")
                    },
                    onNext = { list ->
                        //whether permission is granted
                        var flag = true
                        for (permission in list) {
                            // The first entry whose b is false clears the flag and breaks the loop
                            // in both branches below, so onSuccess is skipped; the branches differ
                            // only in what they log.
                            if (!permission.b) {
                                if (permission.c) {
                                    // 被拒绝，但仍可再次询问
                                    val permissions = t_2.k(permission.a)
                                    permissions.forEach { s ->
                                        a.q("callPhone").d("requestPermission onFailure" + s)
                                    }
                                    a.q("Permissions").d("requestPermission onFailure")
                                    flag = false
                                    break
                                } else {
                                    // 被拒绝且不再询问
                                    val permissionName = t_2.k(permission.a)
                                    a.q("Permissions").d("requestPermission onFailureWithNeverAsk")
                                    flag = false
                                    break
                                }
                            }
                        }
                        if (flag) {
                            onSuccess()
                        }
                    }
                )
            }
        }
    }
}
