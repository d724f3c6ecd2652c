/*
 * Reads an integer "level" from the page's JSON data in a GlobalScope coroutine and answers with
 * GameRepository.fankuaiWin(level).
 */
package com.weldeza.module.task.component

import com.weldeza.module.task.repository.GameRepository
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import org.json.JSONObject
import wendu.webviewjavascriptbridge.WVJBWebView

//这个层级关卡名称
object GameLevelTextHandler : WVJBWebView.WVJBHandler<Any, Any> {
    override fun handler(data: Any, callback: WVJBWebView.WVJBResponseCallback<Any>) {

        GlobalScope.launch {
            val jsonObject = JSONObject(data.toString())
            // Data without "level" gets no answer. getInt accepts numbers and numeric strings; any
            // other value throws.
            if (jsonObject.has("level")){
                var level = jsonObject.getInt("level")
                var levelText=GameRepository.fankuaiWin(level)
                callback.onResult(levelText)
            }
        }

    }
}
