/*
 * Watches ad results and, once one is ready, gives the web view helper a presenter built on the
 * given view group.
 */
package com.weldeza.module.task.component

import android.view.ViewGroup

import androidx.lifecycle.Observer

import ads.core.AdManager
import ads.core.AdResult

class AdStateObserver(
    private val group: ViewGroup
) : Observer<AdResult?> {
    override fun onChanged(result: AdResult?) {
        // A null result or one that is not ready is ignored.
        if (result?.isReady == true) {
            RRX5WebViewHelper.setBridge(AdManager.createPresenter(result, group))
        }
    }
}
