/*
 * Opens the phone dialer when the web page asks for it over the JavaScript bridge, but only once
 * the CALL_PHONE permission is held. It takes the current activity from AdPresenter and checks the
 * permission with RxPermissions. If the permission is already granted it goes straight to the dial
 * step; otherwise it requests the missing permission first and waits for the result. Both paths
 * run the same dial step on the main thread: parse the payload into the shared
 * WVJBWebViewHelper.gameJsonObject, read "phone", start an ACTION_DIAL intent, and answer "1". A
 * "0" is sent for unparsable data or a denied request.
 */
package com.weldeza.module.task.component

import android.Manifest
import android.content.Intent
import android.net.Uri
import androidx.core.app.ActivityCompat
import lib.base.common.router.AdPresenter
import com.base.common.BaseActivity
import com.tbruyelle.rxpermissions2.RxPermissions
import androidx.fragment.app.FragmentActivity
import io.reactivex.rxkotlin.subscribeBy
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import lib.base.common.log.Logger as TagLogger
import org.json.JSONException
import org.json.JSONObject
import app.support.CalendarPermissionConfig
import wendu.webviewjavascriptbridge.WVJBWebView

/**
 * Being an object, there is one shared instance, and the only state it writes is
 * WVJBWebViewHelper.gameJsonObject, which each call overwrites.
 */
object CallPhoneHandler : WVJBWebView.WVJBHandler<Any, Any> {
    /**
     * The data is read as JSON text with a "phone" key, for example {"phone":"12345"}.
     * RxPermissions needs a FragmentActivity, so the whole body is skipped when the current
     * activity is any other type.
     */
    override fun handler(data: Any, callback: WVJBWebView.WVJBResponseCallback<Any>) {

        (AdPresenter.currentActivity() as? FragmentActivity)?.let { it ->
            val rxPermissions=RxPermissions(it)
            // Only one permission is listed, so mArrayList ends up with either zero or one entry.
            val permissions = arrayOf(Manifest.permission.CALL_PHONE)
            //先判断权限请求的权限是否已经有了
            val mArrayList =
                ArrayList<String>() //此集合存放所欲请求的权限(请求之前先保存一份原始值）
            for (p in permissions.indices) {
                if (!rxPermissions.isGranted(permissions[p])) {
                    mArrayList.add(permissions[p]) //当未授予该权限时，就把当前该权限添加进集合
                }
            }
            // An empty list means everything is already granted, so no system dialog is shown.
            if (mArrayList.isEmpty()) {//已经拥有权限，直接通过
                TagLogger.tag("Permissions").info("requestPermission onSuccess")
                TagLogger.tag("callPhone ").info("requestPermission onSuccess")
                if (rxPermissions.isGranted(Manifest.permission.CALL_PHONE)) {

                    // The dial step runs only if all three checks pass: CalendarPermissionConfig
                    // allows its key on the top activity, the permission is not revoked by policy,
                    // and no rationale is pending for activity2.
                    if (CalendarPermissionConfig.isAllowed(BaseActivity.topActivity(),
                            CalendarPermissionConfig.permissionKey())
                        && !rxPermissions.isRevoked(Manifest.permission.CALL_PHONE)
                        && !ActivityCompat.shouldShowRequestPermissionRationale(BaseActivity.activity2,Manifest.permission.CALL_PHONE)
                    ) {

                        // Runs on Dispatchers.Main so that startActivity and the callback happen
                        // on the UI thread.
                        GlobalScope.launch(Dispatchers.Main) {
                            // On a JSONException the caller gets "0" and the coroutine returns
                            // before the phone is read, and the field keeps its previous value.
                            WVJBWebViewHelper.gameJsonObject = try { JSONObject(data.toString()) } catch (e: JSONException) { callback.onResult("0"); return@launch } //game物体
                            // A missing "phone" key yields an empty string, so no dialer opens,
                            // yet "1" is still sent below.
                            var phoneNum=if (WVJBWebViewHelper.gameJsonObject.has("phone")) WVJBWebViewHelper.gameJsonObject.getString("phone") else ""
                            // ACTION_DIAL only opens the dialer with the number filled in; the
                            // user still has to place the call.
                            if (phoneNum.isNotEmpty()){
                                //具体拨打方法
                                val intent =Intent().setAction(Intent.ACTION_DIAL).setData(Uri.parse("tel:$phoneNum"))
                                intent.flags=Intent.FLAG_ACTIVITY_NEW_TASK//这一行代码表示在一个新的任务中运行
                                // The activity is read again when the coroutine runs; if it is
                                // null, no dialer opens but "1" is still sent.
                                AdPresenter.currentActivity()?.let {
                                    it.startActivity(intent)
                                }
                            }
                            // "1" is sent whether or not a number was dialed.
                            callback.onResult("1")
                        }
                    }
                }
            } else {
                //只是请求该应用缺少的权限，已经授予的不再请求
                val mPermissionList = Array(mArrayList.size, { mArrayList[it] })
                // requestEach emits one Permission per name, and buffer(1) wraps each one in a
                // one-item list, so onNext runs once per permission.
                rxPermissions.requestEach(
                    *mPermissionList
                )
                    .buffer(1)
                    .subscribeBy(onNext = { permission ->

                        for (p in permission) {
                            // The first denied permission ends this onNext with "0" through either
                            // branch, so the dial step is not reached.
                            if (!p.granted) {
                                // True means the permission was denied but can be asked for again;
                                // false means it was denied with "never ask again".
                                if (p.shouldShowRequestPermissionRationale) {
                                    // denied, the rationale can still be shown
                                    val temp = listOf(p.name)
                                    for (rr in temp) {
                                        TagLogger.tag("callPhone").debug("requestPermission onFailure$rr")
                                    }
                                    TagLogger.tag("Permissions").debug("requestPermission onFailure")
                                    callback.onResult("0")
                                    return@subscribeBy
                                } else {
                                    // denied with "never ask again"
                                    val temp = listOf(p.name)

                                    TagLogger.tag("Permissions")
                                        .debug("requestPermission onFailureWithNeverAsk")
                                    callback.onResult("0")
                                    return@subscribeBy
                                }
                            }
                        }
                        TagLogger.tag("callPhone ").info("requestPermission onSuccess")
                        if (rxPermissions.isGranted(Manifest.permission.CALL_PHONE)) {
                            // These are the same checks as in the already-granted path, so both
                            // paths reach an identical dial step.
                            if (CalendarPermissionConfig.isAllowed(
                                    BaseActivity.topActivity(),
                                    CalendarPermissionConfig.permissionKey()
                                )
                                && !rxPermissions.isRevoked(Manifest.permission.CALL_PHONE)
                                && !ActivityCompat.shouldShowRequestPermissionRationale(
                                    BaseActivity.activity2,
                                    Manifest.permission.CALL_PHONE
                                )
                            ) {
                                // This block duplicates the dial step above, so any change has to
                                // be made in both places.
                                GlobalScope.launch(Dispatchers.Main) {
                                    WVJBWebViewHelper.gameJsonObject = try { JSONObject(data.toString()) } catch (e: JSONException) { callback.onResult("0"); return@launch } //game物体
                                    var phoneNum=if (WVJBWebViewHelper.gameJsonObject.has("phone")) WVJBWebViewHelper.gameJsonObject.getString("phone") else ""
                                    if (phoneNum.isNotEmpty()){
                                        //具体拨打方法
                                        val intent =Intent().setAction(Intent.ACTION_DIAL).setData(Uri.parse("tel:$phoneNum"))
                                        intent.flags=Intent.FLAG_ACTIVITY_NEW_TASK//这一行代码表示在一个新的任务中运行
                                        AdPresenter.currentActivity()?.let {
                                            it.startActivity(intent)
                                        }
                                    }
                                    // As on the granted path, "1" is sent even when no number was
                                    // found.
                                    callback.onResult("1")
                                }
                            }
                        }

                    }, onError = {
                  TagLogger.tag("Permissions").debug("requestPermission onError")
                    })
            }
        }

    }
}
