/*
 * Holds one timestamp in milliseconds since boot, written by init and read from anywhere.
 */
package lib.common.core.util

import android.os.SystemClock

/**
 * The moment the process started (elapsed realtime), taken once in attachBaseContext.
 */
object TimeRecord {
    /**
     * Volatile so a read on another thread sees the value init wrote. It stays 0 until init runs.
     */
    @Volatile
    var startTime = 0L
        private set

    fun init() {
        startTime = SystemClock.elapsedRealtime()
    }
}
