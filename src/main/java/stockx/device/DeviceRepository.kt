/*
 * All network work runs on one single-thread executor, either as a submitted task or through its
 * coroutine dispatcher in syncDevice. As a result, register and save never overlap, and each udi
 * check sees the outcome of the call before it. register and save both go through call, store what
 * the server returns in Constants, and report every outcome to the UpdateListener through notify.
 * init must come first: without a config, roots is empty and the request fields app and app_key go
 * out empty.
 */
package stockx.device

import android.content.Context
import android.os.Build
import configs.Constants
import java.util.concurrent.Executors
import kotlinx.coroutines.asCoroutineDispatcher
import kotlinx.coroutines.withContext
import org.json.JSONObject
import stocksdk.device.DeviceConfig
import stockx.http.StockHttp

/**
 * Registers the device with the app's API server, which hands out the device id (udi) and the
 * channel id (qid) kept in Constants, and reports the device again on later starts and after a
 * login. Calls run one at a time on a worker thread.
 */
object DeviceRepository {
    const val REGISTER_PATH = "api/regist_device"
    const val SAVE_PATH = "api/save_device"

    /**
     * Receives every register and save outcome, failures included, with a reason in result. update
     * is true when register got a qid or when save got a new one.
     */
    interface UpdateListener {
        fun onUpdate(update: Boolean, result: Map<String, String>)
    }

    interface UdiCallback {
        fun onCreated()
    }

    interface DeviceListener {
        fun onResult(update: Boolean, data: Map<String, String>)
    }

    /**
     * One thread named "device". Nothing here shuts it down, so every task queues behind the one
     * before it.
     */
    private val worker = Executors.newSingleThreadExecutor { Thread(it, "device") }
    private val dispatcher = worker.asCoroutineDispatcher()
    private var config: DeviceConfig? = null
    private var listener: UpdateListener? = null

    fun init(context: Context, config: DeviceConfig) {
        // The context is not kept; only the config is stored.
        this.config = config
    }

    fun setListener(listener: UpdateListener) {
        this.listener = listener
    }

    /** Registers the device when it has no udi yet, then calls back (on the worker thread). */
    fun createUdi(callback: UdiCallback) {
        worker.execute {
            // Running on the worker means two createUdi calls in a row register at most once,
            // provided the first stored a udi, because the second then finds it.
            if (Constants.udi().isEmpty()) register()
            // Called whether or not registration worked. The callback is not told the outcome.
            callback.onCreated()
        }
    }

    /** Registers again while there is no udi, otherwise reports the device; returns when done. */
    suspend fun syncDevice() = withContext(dispatcher) {
        // The pair returned by register or save becomes syncDevice's result, and the caller
        // suspends until it is ready.
        if (Constants.udi().isEmpty()) register() else save()
    }

    fun updateDevice(listener: DeviceListener) {
        worker.execute {
            // This listener gets the pair directly, in addition to the UpdateListener call made
            // inside save.
            val (update, result) = save()
            listener.onResult(update, result)
        }
    }

    fun onLoginSuccess() {
        worker.execute { save() }
    }

    /**
     * rootUrl first, then fallbackUrl. The list is empty before init.
     */
    private fun roots(): List<String> {
        val config = config ?: return emptyList()
        return listOf(config.rootUrl, config.fallbackUrl)
    }

    private fun deviceParams(): MutableMap<String, String> {
        val config = config
        return mutableMapOf(
            "app" to (config?.product ?: ""),
            "app_key" to (config?.appKey ?: ""),
            "uuid" to Constants.uuid(),
            "android_id" to Constants.deviceId(),
            "brand" to Build.BRAND,
            "model" to Build.MODEL,
            "os_version" to Build.VERSION.RELEASE,
            "version" to Constants.versionName(),
            "channel" to Constants.channel,
        )
    }

    /** The "data" object of an answer with errorCode 0, or null with the reason. */
    private fun call(path: String, params: Map<String, String>): Pair<JSONObject?, String> {
        // A null body from StockHttp counts as a network failure with reason "network".
        val body = StockHttp.postForm(roots(), path, params) ?: return null to "network"
        return try {
            val json = JSONObject(body)
            // A missing errorCode reads as -1 and counts as failure. The reason is the server's
            // errorMessage, or "errorCode " plus the raw code when no message is given.
            if (json.optInt("errorCode", -1) != 0) {
                null to json.optString("errorMessage", "errorCode ${json.opt("errorCode")}")
            } else {
                (json.optJSONObject("data") ?: JSONObject()) to ""
            }
        } catch (e: Exception) {
            // Any parse error, such as a body that is not JSON, gives null with the reason "bad
            // answer".
            null to "bad answer"
        }
    }

    private fun register(): Pair<Boolean, Map<String, String>> {
        val (data, reason) = call(REGISTER_PATH, deviceParams())
        // A success without a data object still yields an empty object, so udi is empty. The
        // reason is then "", which ifEmpty turns into "no udi".
        val udi = data?.optString("udi", "") ?: ""
        if (udi.isEmpty()) return notify(false, mapOf("reason" to reason.ifEmpty { "no udi" }))
        Constants.setUdi(udi)
        val qid = data?.optString("qid", "") ?: ""
        // An empty qid keeps the stored one, and update is true only when a qid came back.
        if (qid.isNotEmpty()) Constants.setQid(qid)
        // qid is read back from Constants, so the result shows the stored value even when the
        // answer had none.
        return notify(qid.isNotEmpty(), mapOf("udi" to udi, "qid" to Constants.qid()))
    }

    private fun save(): Pair<Boolean, Map<String, String>> {
        // The stored qid is captured before the request so the answer can be compared with it.
        val oldQid = Constants.qid()
        val params = deviceParams().apply {
            put("udi", Constants.udi())
            put("qid", oldQid)
            put("uid", Constants.uid())
        }
        val (data, reason) = call(SAVE_PATH, params)
        if (data == null) return notify(false, mapOf("reason" to reason))
        val qid = data.optString("qid", "")
        // With an old qid of "a", an answer of "a" or "" gives false and stores nothing, while an
        // answer of "b" stores "b" and gives true.
        val update = qid.isNotEmpty() && qid != oldQid
        if (update) Constants.setQid(qid)
        // The result carries the current qid either way: the new one, or the old one when the
        // answer had none.
        return notify(update, mapOf("qid" to qid.ifEmpty { oldQid }))
    }

    private fun notify(update: Boolean, result: Map<String, String>): Pair<Boolean, Map<String, String>> {
        // Runs on the worker thread for every outcome, before the pair is returned to the caller.
        listener?.onUpdate(update, result)
        return update to result
    }
}
