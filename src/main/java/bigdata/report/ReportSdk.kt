package bigdata.report

import android.app.Application
import configs.Constants
import configs.httpClient
import lib.base.common.log.Logger
import org.json.JSONArray
import org.json.JSONObject

/**
 * The app's event reporting: each event goes at once, as JSON, to the report server's
 * EVENT_PATH through the app's HTTP client, with the app's common fields. Events before init are
 * dropped; a failed send is not retried.
 */
object ReportSdk {
    const val EVENT_PATH = "/report/event"
    private const val ON = "on"

    private var app: Application? = null
    private var config: ReportConfig? = null
    private var callback: ReportCallback? = null

    fun init(app: Application, config: ReportConfig, callback: ReportCallback) {
        this.app = app
        this.config = config
        this.callback = callback
    }

    fun reportOnEvent(subEn: String, params: List<String?>) = reportEvent(ON, subEn, params)

    fun reportEvent(en: String, subEn: String, params: List<String?>) {
        val app = app ?: return
        val config = config ?: return
        val body = payload(config, en, subEn, params).toString()
        if (config.debug) Logger.tag("ReportSdk").d(body)
        httpClient(app).post {
            url = config.baseUrl.trimEnd('/') + EVENT_PATH
            headers["Content-Type"] = "application/json"
            content = body
            sync = false
            setOnError { Logger.tag("ReportSdk").d("report failed: $it") }
        }
    }

    /** Common fields plus one record under "et"; kv keys follow list position (p1, p2, ...). */
    private fun payload(config: ReportConfig, en: String, subEn: String, params: List<String?>): JSONObject {
        val kv = JSONObject()
        params.forEachIndexed { i, p -> if (!p.isNullOrEmpty()) kv.put("p${i + 1}", p) }
        val now = System.currentTimeMillis()
        val record = JSONObject().put("en", en).put("sub_en", subEn).put("kv", kv).put("ett", now)
        return JSONObject()
            .put("ap", config.appId)
            .put("ai", "Android")
            .put("udi", Constants.udi())
            .put("qid", Constants.qid())
            .put("uid", callback?.getUid() ?: "")
            .put("vn", Constants.versionName())
            .put("launch_state", callback?.getLaunchState() ?: "")
            .put("ct", now)
            .put("et", JSONArray().put(record))
    }
}
