/*
 * Each call starts its own HandlerThread, which keeps running until that handler's looper is quit.
 */
package app.report.core.util

import android.os.Handler
import android.os.HandlerThread

/** A Handler on a new worker thread of the given name, so its messages run one at a time off the main thread. */
object HandlerFactory {
    @JvmStatic
    fun create(name: String, callback: Handler.Callback): Handler {
        val thread = HandlerThread(name)
        thread.start()
        return Handler(thread.looper, callback)
    }
}
