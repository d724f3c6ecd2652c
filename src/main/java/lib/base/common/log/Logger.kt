/*
 * Sends every log call to Tagged.write, which prints through Android's Log under the chosen tag;
 * all alias names reach the same three levels.
 */
package lib.base.common.log

import android.app.Application
import android.content.pm.ApplicationInfo
import android.util.Log

/**
 * The app's one tagged logger; the callers that named it under other packages point here. Debug
 * lines are written only in a debuggable build (known after init), errors always.
 */
object Logger {
    /**
     * True until init runs, so debug and info lines logged before then print in any build.
     */
    private var debug = true

    fun init(app: Application) {
        debug = app.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE != 0
    }

    fun tag(tag: String) = Tagged(tag)
    fun withTag(tag: String) = Tagged(tag)
    fun forTag(tag: String) = Tagged(tag)
    fun log(msg: Any?) = Tagged("Logger").log(msg)
    fun error(e: Throwable?) = Tagged("Logger").error(e)
    fun e(msg: Any?) = Tagged("Logger").e(msg)

    /** The same logger under the name that some callers reach it by. */
    object DebugLog {
        fun tag(tag: String) = Tagged(tag)
        fun withTag(tag: String) = Tagged(tag)
    }

    class Tagged(private val tag: String) {
        fun d(msg: Any?) = write(Log.DEBUG, msg)
        fun i(msg: Any?) = write(Log.INFO, msg)
        fun e(msg: Any?) = write(Log.ERROR, msg)
        fun log(msg: Any?) = d(msg)
        fun print(msg: Any?) = d(msg)
        fun debug(msg: Any?) = d(msg)
        fun info(msg: Any?) = i(msg)
        fun error(msg: Any?) = e(msg)

        private fun write(level: Int, msg: Any?) {
            // Debug and info sit below ERROR, so only they are dropped.
            if (level < Log.ERROR && !debug) return
            // A Throwable prints its stack trace and anything else its toString, so a null message
            // prints as "null".
            val text = if (msg is Throwable) Log.getStackTraceString(msg) else msg.toString()
            Log.println(level, tag, text)
        }
    }
}
