/*
 * Plays the gold coin sound on every call, ignores the payload and never answers the callback.
 */
package com.weldeza.module.task.component

import app.support.RingPlayer

/**
 * H5 重置 Handler
 * 播放金币声音
 */
object ResetHandler : ZmX5WebView.JsHandler<Any, Any> {

    override fun handle(data: Any?, callBack: ZmX5WebView.JsCallback<Any>) {
        RingPlayer.playGoldSound()

    }
}
