/*
 * Keeps one WVJBWebView for the whole process behind a shared instance. The first getWebView call
 * builds it from the given context, and every later call returns that same view.
 */
package lib.base.core.util

import android.content.Context
import wendu.webviewjavascriptbridge.WVJBWebView

/** The activity tab's web view, made once and kept, so that a page loaded in it can be shown again. */
class PreloadWebView private constructor() {
    private var webView: WVJBWebView? = null

    /** Whether a page was loaded ahead of time; nothing preloads yet. */
    var isPreloaded = false
        private set

    /**
     * The context is needed only on the first call, where requireNotNull throws
     * IllegalArgumentException if it is null. Once the view exists, the argument is ignored.
     */
    fun getWebView(context: Context?): WVJBWebView =
        webView ?: WVJBWebView(requireNotNull(context)).also { webView = it }

    companion object {
        private val instance = PreloadWebView()

        fun getInstance() = instance
    }
}
