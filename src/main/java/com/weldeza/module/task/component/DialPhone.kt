/*
 * Reads a phone number from a JS bridge request and opens the system dialer with it prefilled from
 * the topmost activity. The parsed JSON is stored in the shared GameWVJBWebViewHelper.mJsonObject
 * rather than a local. Whenever parsing succeeds the bridge is answered "1", whether or not the
 * dialer opened.
 */
package com.weldeza.module.task.component

import android.content.Intent
import android.net.Uri
import lib.base.app.presenter.AdPresenter
import lib.support.permission.PermissionHelper
import org.json.JSONException
import org.json.JSONObject
import wendu.webviewjavascriptbridge.WVJBWebView

/**
 * 拨打电话
 */
fun dialPhone(rxPermissions: PermissionHelper, data: Any, callback: WVJBWebView.n_2<Any>) {

    // The parsed request is kept in the shared GameWVJBWebViewHelper.mJsonObject, replacing
    // whatever it held before. Malformed data answers "0".
    GameWVJBWebViewHelper.mJsonObject = try { JSONObject(data.toString()) } catch (e: JSONException) { callback.onResult("0"); return }

    GameWVJBWebViewHelper.mJsonObject?.let {
        // A missing "phone" key becomes an empty string, which skips the dial step.
        val phone = if (it.has("phone")) it.getString("phone") else ""
        if (phone.isNotEmpty() && phone.isNotEmpty()) {

            // ACTION_DIAL only fills the number into the dialer; the user still has to place the
            // call.
            val intent = Intent().setAction(Intent.ACTION_DIAL).setData(Uri.parse("tel:$phone"))
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            // If there is no top activity, nothing is started.
            AdPresenter.getTopActivity()?.startActivity(intent)
        }

    }

    callback.onResult("1")
}
