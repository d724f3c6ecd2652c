/*
 * For each opened ad result, creates a banner in the container. When its reward fires, it calls
 * gameReviveCallback if type is 1 and gameSpiritCallback for any other value.
 */
package com.weldeza.module.task.component

import android.view.ViewGroup
import androidx.lifecycle.Observer
import ads.core.AdManager
import ads.core.AdResult
import kotlin.jvm.internal.Ref

class GameVideoObserver(
    private val container: ViewGroup,
    private val webView: ZmX5WebView,
    private val type: Ref.IntRef
) : Observer<AdResult> {
    override fun onChanged(result: AdResult?) {
        // Null or unopened results are ignored.
        if (result?.isOpen() == true) {
            AdManager.createBanner(result, container)?.addRewardListener {
                if (type.element == 1) {
                    webView.callJsCallback("gameReviveCallback")
                } else {
                    webView.callJsCallback("gameSpiritCallback")
                }
            }
        }
    }
}
