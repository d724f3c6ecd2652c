/*
 * Parses the game result the page sends and keeps it in the shared GameWVJBWebViewHelper state. It
 * then either credits coins for the reported level or shows the game ad dialog again. The page
 * gets "1" after either branch runs, and "0" if parsing or any later step throws.
 */
package com.weldeza.module.task.component

import androidx.fragment.app.Fragment
import com.weldeza.module.task.viewmodel.GameViewModel
import org.json.JSONObject
import wendu.webviewjavascriptbridge.WVJBWebView

/**
 * 处理 H5 回传的游戏结果。
 *
 * 入参为 JSON，含 `isSuccess` 与 `level`；失败时重新展示游戏广告弹框。
 */
class AdRewardHandler(
    private val viewModel: Lazy<GameViewModel>,
    private val property: l.r1.n_2,
    private val fragment: Fragment,
    private val view: WVJBWebView
) : WVJBWebView.k_2<Any, Any> {
    override fun a(message: Any, callback: WVJBWebView.n_2<Any>) {
        try {
            // The parsed object replaces the shared value before the isSuccess check, so it stays
            // replaced even when a later step throws.
            GameWVJBWebViewHelper.gameJsonObject = JSONObject(message.toString())
            if (GameWVJBWebViewHelper.gameJsonObject.getBoolean("isSuccess")) {
                viewModel.value.winCoin(GameWVJBWebViewHelper.gameJsonObject.getInt("level"))
            } else {
                GameWVJBWebViewHelper.callShowGameAdDialog(fragment, null, viewModel.value, view)
            }
            callback.onResult("1")
        } catch (e: Throwable) {
            callback.onResult("0")
        }
    }

}
