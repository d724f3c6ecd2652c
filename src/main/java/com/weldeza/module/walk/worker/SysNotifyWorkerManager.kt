/*
 * The request runs on the application context. On a zero result code, each parsed entity is sent
 * as one explicit broadcast to SystemNotifyReceiver.
 */
package com.weldeza.module.walk.worker

import android.content.Context
import android.content.Intent
import app.SystemNotifyReceiver
import app.network.ApiUrls
import configs.Constants
import configs.getClient
import configs.getResultCode
import configs.parseList
import data.SysNotifyEntity

/** Fetches the system notifications the server has for this user and hands each to SystemNotifyReceiver to post. */
class SysNotifyWorkerManager(private val context: Context) {
    fun start() {
        val app = context.applicationContext
        getClient(app).get {
            url = ApiUrls.NOTIFY_LIST_PATH
            setResponseHandler { response ->
                if (getResultCode(response) != 0) return@setResponseHandler
                parseList(response, SysNotifyEntity::class.java).forEach {
                    // notifyId is the entity's id, or 0 when that is null; the whole entity
                    // travels as Gson JSON text under "entity".
                    app.sendBroadcast(Intent(app, SystemNotifyReceiver::class.java)
                        .putExtra("notifyId", it.id ?: 0)
                        .putExtra("entity", Constants.gson().toJson(it)))
                }
            }
        }
    }
}
