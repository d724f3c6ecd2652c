/*
 * Handles JPush receiver callbacks. Opening a notification routes to a page based on its JSON
 * extras, and custom messages are passed to processCustomMessage. Tag, alias and mobile-number
 * results are handed to the TagAliasOperatorHelper instance before the base-class handling. The
 * remaining callbacks only build a description string and start nothing.
 */
package com.rr.walk.push.jiguang

import android.content.Context
import android.content.Intent

import cn.jpush.android.api.CmdMessage
import cn.jpush.android.api.CustomMessage
import cn.jpush.android.api.JPushMessage
import cn.jpush.android.api.NotificationMessage
import cn.jpush.android.service.JPushMessageReceiver

import com.base.common.BaseApplication
import com.rr.walk.MainActivity
import com.rr.walk.push.pushJumpRouterByUrl

import org.json.JSONObject

import lib.base.common.log.Logger

class JiGuangReceiver : JPushMessageReceiver() {

    /**
     * Tag used for the error logged when handling an opened notification fails.
     */
    private val TAG = "JiGuangReceiver"

    /**
     * The registration id is only formatted into a local string; it is not stored or reported
     * here.
     */
    override fun onRegister(context: Context, registrationId: String) {
        val msg = "[onRegister] $registrationId"
    }

    /**
     * Custom messages are passed unchanged to processCustomMessage together with the receiver's
     * context.
     */
    override fun onMessage(context: Context, customMessage: CustomMessage) {
        val msg = "[onMessage] $customMessage"
        processCustomMessage(context, customMessage)
    }

    override fun onNotifyMessageOpened(
        context: Context,
        message: NotificationMessage
    ) {
        val msg = ("[onNotifyMessageOpened] $message")
        val notificationExtras = message.notificationExtras
        try {
            // Null or empty extras open MainActivity. Otherwise the extras must be a JSON object:
            // a jumpUri key routes through pushJumpRouterByUrl, and its absence falls back to
            // MainActivity.
            if (notificationExtras.isNullOrEmpty()) {
                val intent = Intent(BaseApplication.app, MainActivity::class.java).apply {
                    // NEW_TASK is needed because the activity is started from the application
                    // context.
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
                BaseApplication.app.startActivity(intent)
            } else {
                // Malformed JSON throws JSONException here; the catch prints and logs it, so no
                // screen opens for that tap.
                val jsonData = JSONObject(notificationExtras)
                if (jsonData.has("jumpUri")) {
                    //页面跳转
                    pushJumpRouterByUrl(context, jsonData)
                } else {
                    //默认跳转首页
                    val intent = Intent(BaseApplication.app, MainActivity::class.java).apply {
                        flags = Intent.FLAG_ACTIVITY_NEW_TASK
                    }
                    BaseApplication.app.startActivity(intent)
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
            Logger.tag(TAG).e(e)
        }
    }

    override fun onMultiActionClicked(context: Context, intent: Intent) {
        // intent.extras must not be null, since !! throws NullPointerException, which this method
        // does not catch; a missing action extra returns early.
        val nActionExtra = intent.extras!!
            .getString("cn.jpush.android.NOTIFIACATION_ACTION_EXTRA")

        // 开发者根据不同 Action 携带的 extra 字段来分配不同的动作。
        if (nActionExtra == null) {
            return
        }
        if (nActionExtra == "my_extra1") {
        } else if (nActionExtra == "my_extra2") {
        } else if (nActionExtra == "my_extra3") {
        }
    }

    override fun onNotifyMessageArrived(
        context: Context,
        message: NotificationMessage
    ) {
        val msg = "[onNotifyMessageArrived] $message"
    }

    override fun onNotifyMessageDismiss(
        context: Context,
        message: NotificationMessage
    ) {
        val msg = "[onNotifyMessageDismiss] $message"
    }

    override fun onNotificationSettingsCheck(context: Context, isOn: Boolean, source: Int) {
        super.onNotificationSettingsCheck(context, isOn, source)
        val msg = "[onNotificationSettingsCheck] isOn:$isOn,source:$source"
    }

    override fun onConnected(context: Context, isConnected: Boolean) {
        val msg = "[onConnected] $isConnected"
    }

    override fun onCommandResult(context: Context, cmdMessage: CmdMessage) {
        val msg = "[onCommandResult] $cmdMessage"
    }

    /**
     * Each operator result goes first to the object from TagAliasOperatorHelper.getInstance() and
     * then to the base class; the three methods below follow the same order.
     */
    override fun onTagOperatorResult(context: Context, jPushMessage: JPushMessage) {
        TagAliasOperatorHelper.getInstance()
            .onTagOperatorResult(context, jPushMessage)
        super.onTagOperatorResult(context, jPushMessage)
    }

    override fun onCheckTagOperatorResult(
        context: Context,
        jPushMessage: JPushMessage
    ) {
        TagAliasOperatorHelper.getInstance()
            .onCheckTagOperatorResult(context, jPushMessage)
        super.onCheckTagOperatorResult(context, jPushMessage)
    }

    override fun onAliasOperatorResult(context: Context, jPushMessage: JPushMessage) {
        TagAliasOperatorHelper.getInstance()
            .onAliasOperatorResult(context, jPushMessage)
        super.onAliasOperatorResult(context, jPushMessage)
    }

    override fun onMobileNumberOperatorResult(
        context: Context,
        jPushMessage: JPushMessage
    ) {
        TagAliasOperatorHelper.getInstance()
            .onMobileNumberOperatorResult(context, jPushMessage)
        super.onMobileNumberOperatorResult(context, jPushMessage)
    }
    private fun processCustomMessage(context: Context, customMessage: CustomMessage) {
    }
}
