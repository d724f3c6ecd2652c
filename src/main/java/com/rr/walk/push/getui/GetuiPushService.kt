/*
 * An empty Service subclass declared for the push SDK.
 */
package com.rr.walk.push.getui

import android.app.Service
import android.content.Intent
import android.os.IBinder

/**
 * 个推 push service: the Getui SDK runs its connection in this app-declared service.
 */
class GetuiPushService : Service() {
    /**
     * Returns null, so no client can bind to it.
     */
    override fun onBind(intent: Intent?): IBinder? = null
}
