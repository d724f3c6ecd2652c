/*
 * Parses the JSON payload on a GlobalScope coroutine and answers JavaScript with
 * GameRepository.fankuaiWin for its "level".
 */
package com.weldeza.module.task.component

import com.weldeza.module.task.repository.GameRepository
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject

object FankuaiWinHandler : ZmX5WebView.JsHandler<Any, Any> {
    override fun handle(data: Any, callback: ZmX5WebView.JsCallback<Any>) {
        GlobalScope.launch {
            val json = JSONObject(data.toString())
            // If "level" is absent, no result is sent back to the page.
            if (json.has("level")) {
                val level = json.getInt("level")
                callback.onResult(
                    GameRepository.fankuaiWin(level)
                )
            }
        }
    }
}
