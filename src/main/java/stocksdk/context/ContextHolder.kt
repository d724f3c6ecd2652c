/*
 * A process-wide holder. Reading app before init throws UninitializedPropertyAccessException.
 */
package stocksdk.context

import android.app.Application

/** The Application that the app's SDKs work with, set once at process start. */
object ContextHolder {
    lateinit var app: Application
        private set

    fun init(app: Application) {
        this.app = app
    }
}
