/*
 * Opens MainActivity in a new task for a push payload carrying jumpUri. It stores source "push"
 * and the URI in Constants, and passes the URI as the "push" extra.
 */
package com.rr.walk.push

import android.content.Context
import android.content.Intent

import com.base.common.BaseApplication
import com.rr.walk.MainActivity

import configs.Constants

import org.json.JSONException
import org.json.JSONObject

import lib.base.common.log.Logger

/**
 * push 跳转
 * jumpUri 通过跳转的方式
 */
@Throws(JSONException::class)
fun pushJumpRouterByUrl(context: Context, jsonData: JSONObject) {
    // getString throws JSONException when jumpUri is absent, which is why both callers check
    // has("jumpUri") first.
    val url = jsonData.getString("jumpUri")
    Logger.tag("jumpUri").d(url)
    Constants.apply {
        source = "push"
        jumpUri = url
    }
    val intent = Intent(BaseApplication.app, MainActivity::class.java).apply {
        addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        putExtra("push", url)
    }
    context.startActivity(intent)
}
