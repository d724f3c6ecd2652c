// Stand-in for the keep-alive daemon library (com.keepalive.daemon.core), not served by Maven Central: attaching does nothing.
package com.keepalive.daemon.core

import android.app.Application
import android.content.Context

class DaemonHolder private constructor() {
    var attached = false
        private set

    fun attach(base: Context?, app: Application) {
        attached = true
    }

    companion object {
        private val holder = DaemonHolder()

        @JvmStatic
        fun getInstance() = holder
    }
}
