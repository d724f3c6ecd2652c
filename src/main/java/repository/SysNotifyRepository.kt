/*
 * Both calls post to the server through customOkHttp with sync set to false. The reward call reads
 * the coin count from the answer's data object and passes it to the callback. It passes null
 * instead on a nonzero error code or a failed request.
 */
package repository

import com.base.common.Custom
import configs.customOkHttp
import configs.getErrorCode
import org.json.JSONObject

/** Notification clicks and the coin reward a notification carries. */
object SysNotifyRepository {
    const val READ_NOTIFY_PATH = "/sys_notify/read_notify"
    const val NOTIFY_REWARD_PATH = "/sys_notify/reward"

    fun reportNotifyClick(id: Int?, showId: Int?, adType: Int?) {
        customOkHttp(Custom.instance).post {
            url = READ_NOTIFY_PATH
            params = mapOf("id" to id, "show_id" to showId, "ad_type" to adType)
            sync = false
        }
    }

    /** Claims the notification's coins (doubled unless isDouble is 0); the callback gets the coins, or null. */
    fun requestNotifyReward(id: Int, showId: Int, isDouble: Int = 1, callback: (Int?) -> Unit) {
        customOkHttp(Custom.instance).post {
            url = NOTIFY_REWARD_PATH
            params = mapOf("id" to id, "show_id" to showId, "is_double" to isDouble)
            sync = false
            setResponseHandler {
                val coin = if (getErrorCode(it) == 0) {
                    // it.data is parsed as JSON. A missing data object gives null, but a data
                    // object without a coin field gives 0 from optInt.
                    JSONObject(it.data).optJSONObject("data")?.optInt("coin")
                } else {
                    null
                }
                callback(coin)
            }
            // A transport error also reaches the callback, as null, so callers handle both kinds
            // of failure the same way.
            setOnError { callback(null) }
        }
    }
}
