/*
 * Adapts a URL-taking function type to RRX5WebViewHelper.showAd, which renders the ad into the
 * given container of the fragment; each call is logged under WebAdTag.
 */
package com.weldeza.module.task.component

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import lib.base.common.log.Logger

class AdUrlCallback(
    private val fragment: Fragment,
    private val group: ViewGroup
) : (String) -> Unit{
    override fun invoke(url: String) {
        showAdUrl(url)
    }

    private fun showAdUrl(ulr: String) {
        RRX5WebViewHelper.showAd(ulr,fragment,group)
        Logger.tag("WebAdTag").log("showAd")
    }
}
