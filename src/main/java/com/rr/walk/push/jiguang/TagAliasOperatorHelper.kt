/*
 * Receives the results of JPush tag, alias and phone-number operations and only writes each to the
 * debug log, labelled by operation. The context argument is not read.
 */
package com.rr.walk.push.jiguang

import android.content.Context
import cn.jpush.android.api.JPushMessage
import lib.base.common.log.Logger

/**
 * 极光 tag/alias/手机号 操作结果
 */
class TagAliasOperatorHelper private constructor() {

    fun onTagOperatorResult(context: Context, jPushMessage: JPushMessage) = log("tag", jPushMessage)

    fun onCheckTagOperatorResult(context: Context, jPushMessage: JPushMessage) = log("checkTag", jPushMessage)

    fun onAliasOperatorResult(context: Context, jPushMessage: JPushMessage) = log("alias", jPushMessage)

    fun onMobileNumberOperatorResult(context: Context, jPushMessage: JPushMessage) = log("mobileNumber", jPushMessage)

    private fun log(action: String, jPushMessage: JPushMessage) {
        Logger.tag(TAG).d("[$action] $jPushMessage")
    }

    companion object {
        private const val TAG = "TagAliasOperatorHelper"
        /**
         * Created on the first getInstance call; lazy is synchronized by default, so all threads
         * share one instance.
         */
        private val helper by lazy { TagAliasOperatorHelper() }

        fun getInstance() = helper
    }
}
