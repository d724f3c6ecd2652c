/*
 * Receives OPPO push SDK messages of three kinds: normal app, command and pass-through. For each,
 * the base PushService processes the message first, then its content is logged under TAG.
 */
package com.rr.walk.push.oppo

import android.content.Context

import com.coloros.mcssdk.PushService
import com.coloros.mcssdk.mode.AppMessage
import com.coloros.mcssdk.mode.CommandMessage
import com.coloros.mcssdk.mode.SptDataMessage

import lib.base.common.log.Logger

/**
 * oppo 消息服务
 */
class OPPOPushService : PushService() {
    companion object {
        val TAG = OPPOPushService::class.java.simpleName
    }

    /**
     * 普通应用消息
     */
    override fun processMessage(context: Context?, appMessage: AppMessage?) {
        super.processMessage(context, appMessage)
        // appMessage must not be null; the !! throws only after the super call has already run.
        Logger.tag(TAG).d("普通应用消息 " + appMessage!!.content.toString())
    }

    /**
     * 命令消息
     */
    override fun processMessage(context: Context?, commandMessage: CommandMessage) {
        super.processMessage(context, commandMessage)
        Logger.tag(TAG).d("命令消息 " + commandMessage.content.toString())
    }

    /**
     * 透传消息处理
     */
    override fun processMessage(context: Context, sptDataMessage: SptDataMessage?) {
        // The application context, not the service context, is passed to the base handler.
        super.processMessage(context.applicationContext, sptDataMessage)
        Logger.tag(TAG).d("透传消息处理 " + sptDataMessage!!.content.toString())
    }
}
