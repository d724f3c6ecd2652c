/*
 * Parses the JSON payload on a GlobalScope coroutine and answers JavaScript with
 * GameRepository.fankuaiAdView for its "level".
 */
package com.weldeza.module.task.component

import com.weldeza.module.task.repository.GameRepository
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

object FankuaiAdViewHandler : ZmX5WebView.JsHandler<Any, Any> {
    override fun handle(data: Any, callback: ZmX5WebView.JsCallback<Any>) {
        GlobalScope.launch {
            val json = JSONObject(data.toString())
            // A payload without "level" leaves the callback unanswered.
            if (json.has("level")) {
                val level = json.getInt("level")
                callback.onResult(
                    GameRepository.fankuaiAdView(level)
                )
            }
        }
    }
}
