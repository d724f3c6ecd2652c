/*
 * Top-level helpers used while routing WebView navigations: reading query parameters, marking urls
 * with goindex=true, checking whether an installed app can handle a link and launching it, and
 * posting a join-game report built from a url's query parameters. The launch helpers look up the
 * current activity through AdPresenter.
 */
package utils.webview

import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.text.TextUtils
import com.base.common.Custom
import configs.httpClient
import lib.base.common.router.AdPresenter

/**
 * Returns "" when the url is not hierarchical (such as "mailto:x"), when the parameter is missing,
 * or when it is empty, so callers never get null.
 */
fun getQueryParam(url: String, name: String): String {
    val uri = Uri.parse(url)
    if (uri != null && uri.isHierarchical) {
        var paramValue = uri.getQueryParameter(name) ?: ""
        if (paramValue.isNotEmpty()) {
            return paramValue
        }
    }
    return ""
}

// Marks the url with goindex=true unless it already carries it
fun appendGoIndex(url: String): String {
    if (url.indexOf("goindex=true") > 0) return url
    if (url.indexOf("?") > 0) return "$url&goindex=true"
    return "$url?goindex=true"
}

fun canOpenExternally(url: String): Boolean {
    val uri = Uri.parse(url)
    // Links without both a scheme and a host are rejected before any package lookup.
    if (TextUtils.isEmpty(uri.host) || TextUtils.isEmpty(uri.scheme)) return false
    val intent = Intent(Intent.ACTION_VIEW, uri)
    // With no current activity, the chain yields null and the result is false; MATCH_DEFAULT_ONLY
    // counts only activities that accept implicit VIEW intents.
    val activities = AdPresenter.currentActivity()?.packageManager?.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY)
    return activities != null && activities.size > 0
}


fun openExternalUrl(url: String) {
    try {
        if (!url.startsWith("http") || !url.startsWith("https") || !url.startsWith("ftp") || !url.startsWith("rtsp")) {
            val uri = Uri.parse(url)
            // A url without a host or scheme is dropped silently, which matches the check in
            // canOpenExternally.
            if (TextUtils.isEmpty(uri.host) || TextUtils.isEmpty(uri.scheme)) return
            val intent = Intent(Intent.ACTION_VIEW, uri)
            // NEW_TASK lets the target app start in its own task; any exception from parsing or
            // launching is swallowed, so callers get no failure signal.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            AdPresenter.currentActivity()?.startActivity(intent)
        }
    } catch (e: Exception) {
    }
}

// Sends all query parameters of the url when its "report" parameter is set and not "0"
fun reportJoinGame(loadUrl: String) {
    val uri = Uri.parse(loadUrl)
    if (uri == null || !uri!!.isHierarchical) return
    val t = uri!!.getQueryParameter("report")
    if (t.isNullOrEmpty() || "0" == t) {
        return
    }

    val params = mutableMapOf<String, String>()
    // Keys whose value is null are skipped; for a repeated key, getQueryParameter gives only its
    // first value.
    uri!!.queryParameterNames?.forEach {
        it?.let { key ->
            uri.getQueryParameter(key)?.let { params[key] = it }
        }
    }

    // The collected map, including report and any goindex, is posted to /report/joinGame through
    // the shared client built on Custom.instance.
    httpClient(Custom.instance).post {
        setUrl("/report/joinGame")
        setParams(params)
    }
}
