/*
 * Plays the page script of a bridge web view in tests: it posts messages into the app through the
 * WVJBInterface JavascriptInterface and reads back the last script the app evaluated into the
 * page. send and call play the page calling one of the app's handlers, while pageCalled and answer
 * play the reverse, waiting for the app's own call and replying to its callbackId. dialogShown and
 * closeDialogs walk every fragment under the current activity, either to bring one queued dialog
 * up or to close all of them at a test's end. View access runs on the main thread through onMain.
 */
package com.weldeza.module.task

import android.webkit.WebView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import app.AppStartTest.Companion.onMain
import app.AppStartTest.Companion.runUntil
import com.weldeza.module.task.component.ZmX5WebView
import org.json.JSONObject
import org.junit.Assert.assertTrue
import lib.base.common.router.AdPresenter
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration
import wendu.webviewjavascriptbridge.WVJBWebView

/**
 * Plays the page script of a bridge web view (the WVJB one, or the X5 one's web core). Robolectric's
 * WebView runs no script: a test posts the page's messages through the bridge's JavascriptInterface
 * as page script does, and reads what the app evaluates back into the page.
 */
object PageBridge {
    /**
     * Shared by every test in the process, so callback ids stay unique across tests: cb_1, cb_2
     * and so on.
     */
    private var nextId = 0

    /** What the app last evaluated into the page, as the bridge message it carries. */
    fun lastMessage(web: WebView): JSONObject? = onMain {
        // Takes the text inside _handleMessageFromJava( ... ); a script without that call gives an
        // empty string, which becomes null rather than a parse error. Only the last evaluation is
        // read, so a message that a later one replaced is not seen.
        shadowOf(web).lastEvaluatedJavascript?.substringAfter("_handleMessageFromJava(", "")?.removeSuffix(")")
            ?.takeIf { it.isNotEmpty() }?.let { JSONObject(it) }
    }

    /** The page script posts a message: window.WVJBInterface.notice(json). */
    fun notice(web: WebView, message: JSONObject) {
        // Either bridge class is accepted; the message reaches its notice as a JSON string, just
        // as page script would send it.
        when (val bridge = onMain { shadowOf(web).getJavascriptInterface("WVJBInterface") }) {
            is WVJBWebView -> bridge.notice(message.toString())
            is ZmX5WebView -> bridge.notice(message.toString())
            else -> throw AssertionError("no bridge on the page")
        }
    }

    /** The page script calls a handler: {handlerName, data, callbackId}; returns the callbackId. */
    fun send(web: WebView, handler: String, data: Any? = JSONObject()): String {
        val id = "cb_${++nextId}"
        // data is sent as its string form, so a JSONObject arrives as its JSON text; null becomes
        // JSONObject.NULL, so the data key is always present.
        notice(web, JSONObject().put("handlerName", handler).put("data", data?.toString() ?: JSONObject.NULL).put("callbackId", id))
        return id
    }

    /** Calls a handler as the page does and returns the reply that the page receives. */
    fun call(web: WebView, handler: String, data: Any? = JSONObject()): Any? {
        val id = send(web, handler, data)
        var reply: Any? = null
        // Only a message whose responseId matches this call's id ends the wait, so an unrelated
        // evaluation does not.
        assertTrue("no reply to $handler", runUntil(10) {
            lastMessage(web)?.takeIf { it.optString("responseId") == id }?.also { reply = it.opt("responseData") } != null
        })
        // A JSON null reply comes back as Kotlin null.
        return if (reply == JSONObject.NULL) null else reply
    }

    /** Waits until the app calls the page's handler [name]; returns the data it sent. */
    fun pageCalled(web: WebView, name: String): Any? {
        var data: Any? = null
        assertTrue("page handler $name not called", runUntil(10) {
            lastMessage(web)?.takeIf { it.optString("handlerName") == name }?.also { data = it.opt("data") } != null
        })
        return data
    }

    /** The page answers the app's call [message] with [data]. */
    fun answer(web: WebView, message: JSONObject, data: Any?) =
        notice(web, JSONObject().put("responseId", message.getString("callbackId")).put("responseData", data))

    /**
     * Depth first: each fragment is followed by all of its nested child fragments, so dialogs
     * shown from child managers are found too.
     */
    private fun all(fragments: List<Fragment>): List<Fragment> = fragments.flatMap { listOf(it) + all(it.childFragmentManager.fragments) }

    /**
     * Waits for the dialog of [tag] as a user does: time passes (the dialog queue checks once a
     * second), and the other popups that stand before it in the queue are closed.
     */
    fun dialogShown(fragment: Fragment, tag: String) = runUntil(30) {
        // Looked up again on every check, because the dialog is added only once the queue reaches
        // it; the safe cast gives null until then.
        val mine = fragment.parentFragmentManager.findFragmentByTag(tag) as? DialogFragment
        all((AdPresenter.currentActivity() as androidx.fragment.app.FragmentActivity).supportFragmentManager.fragments).filterIsInstance<DialogFragment>()
            .filter { it.tag != tag && it.dialog?.isShowing == true }.forEach { it.dismissAllowingStateLoss() }
        // Each round advances the clock by 250 ms, so the queue's once-a-second check comes due
        // every four rounds.
        ShadowSystemClock.advanceBy(Duration.ofMillis(250))
        mine?.dialog?.isShowing == true
    }

    /**
     * Closes the dialogs still up at a test's end: the helpers keep one instance of each dialog
     * for the process, and one left added to this activity could not be shown in the next test's.
     */
    fun closeDialogs() = onMain {
        // When the current activity is not a FragmentActivity, there is nothing to close.
        val activity = AdPresenter.currentActivity() as? androidx.fragment.app.FragmentActivity ?: return@onMain
        all(activity.supportFragmentManager.fragments).filterIsInstance<DialogFragment>().forEach { it.dismissAllowingStateLoss() }
        // Runs the dismissals at once, so the fragments are removed before the next test's
        // activity starts.
        activity.supportFragmentManager.executePendingTransactions()
    }

    fun json(vararg pairs: Pair<String, Any?>) = JSONObject(pairs.toMap())
}
