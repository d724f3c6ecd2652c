/*
 * Receives Getui SDK callbacks: pass-through payloads are decoded and routed to a screen, and a
 * new client id is saved to shared preferences and then uploaded through MainRepository. An empty
 * payload, or JSON without jumpUri, opens MainActivity. JSON with jumpUri goes to
 * pushJumpRouterByUrl. JSON containing taskNotify starts nothing. The other SDK callbacks do
 * nothing.
 */
package com.rr.walk.push.getui

import android.content.Context
import android.content.Intent

import androidx.core.content.edit

import com.base.common.BaseApplication
import com.base.common.Custom
import com.igexin.sdk.GTIntentService
import com.igexin.sdk.message.GTCmdMessage
import com.igexin.sdk.message.GTNotificationMessage
import com.igexin.sdk.message.GTTransmitMessage
import com.rr.walk.MainActivity
import com.rr.walk.push.pushJumpRouterByUrl
import com.rr.walk.repository.MainRepository

import configs.sharedPreferences

import org.json.JSONObject

import lib.base.common.log.Logger

/**
 * 个推
 */
class GetuiIntentService : GTIntentService() {
    companion object {
        /**
         * Log tag, the class's simple name "GetuiIntentService".
         */
        val TAG = GetuiIntentService::class.java.simpleName
    }

    override fun onReceiveServicePid(context: Context?, pid: Int) {
    }

    /**
     * SDK收到透传消息回调
     *
     * @param context context
     * @param msg msg
     */
    override fun onReceiveMessageData(context: Context?, msg: GTTransmitMessage?) {
        // 获取透传（payload）数据
        msg?.payload?.let {
            try {
                // The bytes are decoded with the platform default charset, which is UTF-8 on
                // Android.
                val data = String(it)
                Logger.tag(TAG).i("GET_MSG_DATA:$data")
                onMessageArrived(data)
                // Any non-empty payload must be valid JSON; otherwise JSONObject throws, and the
                // catch below logs the error without opening any screen.
                when (data) {
                    "" -> {
                        //收到空的消息。主动跳转到首页
                        val intent = Intent(BaseApplication.app, MainActivity::class.java).apply {
                            // NEW_TASK is required because the activity is started from the
                            // application context rather than from an activity.
                            flags = Intent.FLAG_ACTIVITY_NEW_TASK
                        }
                        BaseApplication.app.startActivity(intent)
                    }
                    else -> {
                        val jsonData = JSONObject(data)
                        val isTask = jsonData.has("taskNotify")//是否是任务推送
                        // Task pushes, meaning any object with a taskNotify key whatever its
                        // value, trigger no navigation at all.
                        if (!isTask) {
                            if (jsonData.has("jumpUri")) {
                                // With a null context, a jumpUri message opens nothing, while the
                                // fallback branch below uses BaseApplication.app and is
                                // unaffected.
                                context?.let {
                                    //页面跳转
                                    pushJumpRouterByUrl(context, jsonData)
                                }
                            } else {
                                //默认跳转首页
                                val intent = Intent(BaseApplication.app, MainActivity::class.java).apply {
                                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                                }
                                BaseApplication.app.startActivity(intent)
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                Logger.tag(TAG).e(e)
            }
        }
    }

    /**
     * 接收 cid
     *
     * @param context context
     * @param cid cid
     */
    override fun onReceiveClientId(context: Context?, cid: String?) {
        // A null or empty cid is only logged; nothing is stored or uploaded.
        if (cid != null && cid.isNotEmpty()) {
            val clientid = cid
            Logger.tag(TAG).d("GET_CLIENTID:$clientid")
            // The core-ktx edit block applies asynchronously by default, but the in-memory value
            // under GETUI_CID is already visible when the block returns, before uploadCid runs.
            Custom.context.sharedPreferences.edit {
                putString("GETUI_CID", cid)
            }
            MainRepository.uploadCid()
            Logger.tag(TAG).d("getui上传cid")
        } else {
            Logger.tag(TAG).d("onReceiveClientId -> clientid = 为空")
        }
    }

    override fun onReceiveOnlineState(context: Context?, online: Boolean) {
    }

    override fun onReceiveCommandResult(context: Context?, cmdMessage: GTCmdMessage?) {
    }

    override fun onNotificationMessageArrived(context: Context?, msg: GTNotificationMessage?) {
    }

    override fun onNotificationMessageClicked(context: Context?, msg: GTNotificationMessage?) {
    }

    /**
     * 消息（透传）到达
     *
     * @param message message
     */
    private fun onMessageArrived(message: String) {
    }

    /**
     * 客户端初始化
     *
     * @param cid cid
     */
    private fun onClientInit(cid: String) {
    }
}
