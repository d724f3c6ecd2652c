/*
 * Observes ad results; on a successful one it builds the ad view inside the held container and
 * stores it in shared helper state.
 */
package com.weldeza.module.task.component

import ads.core.AdManager
import ads.core.AdResult as AdInfo
import android.view.ViewGroup
import androidx.lifecycle.Observer

class AdViewObserver(val group: ViewGroup) : Observer<AdInfo?> {
    override fun onChanged(info: AdInfo?) {
        if (info != null && info.isSuccess()) {
            WVJBWebViewHelper.webViewCallback = AdManager.createAdView(info, group)
        }
    }
}
