/*
 * init builds the pipeline settings from the given config and keeps one ReportManager. Both report
 * calls forward to that manager and do nothing while it is null.
 */
package bigdata.report

import android.app.Application
import app.report.ReportManager
import base.config.UserInfo

/**
 * The app's event reporting, over ReportManager: events are stored on the device and uploaded in
 * batches; "on" events (start, heartbeat) go at once. Uploads go, encrypted, to the report
 * server's EVENT_PATH. Events before init are dropped.
 */
object ReportSdk {
    const val EVENT_PATH = "/report/event"
    private const val ON = "on"

    private var manager: ReportManager? = null

    fun init(app: Application, config: ReportConfig, callback: ReportCallback) {
        val settings = base.config.ReportConfig().apply {
            appId = config.appId
            debug = config.debug
            // Trailing slashes are trimmed first, so a base of ".../api/" gives
            // ".../api/report/event" with no double slash.
            uploadUrl = config.baseUrl.trimEnd('/') + EVENT_PATH
        }
        manager = ReportManager.getInstance(app, settings, object : UserInfo {
            override fun getUid() = callback.getUid()
            // The launch state travels in the session-id slot of UserInfo.
            override fun getSessionId() = callback.getLaunchState()
        })
    }

    fun reportOnEvent(subEn: String, params: List<String?>) {
        // Differs from reportEvent only in the fixed en "on" and the false flag passed last.
        manager?.saveAction(ON, subEn, params, false)
    }

    fun reportEvent(en: String, subEn: String, params: List<String?>) {
        manager?.saveAction(en, subEn, params, true)
    }
}
