/*
 * Function object that shows an ad for a given URL through WVJBWebViewHelper inside the held
 * fragment and view group, then logs the call.
 */
package com.weldeza.module.task.component

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import core.base.app.utils.Logger

internal class WebAdHandler(private val fragment: Fragment, private val group: ViewGroup) : ((String) -> Unit) {

    override fun invoke(url: String) {
        WVJBWebViewHelper.showAd(url, fragment, group)
        Logger.tag("WebAdTag").info("showAd")
    }
}
