/*
 * Adapts a URL-taking callback into an ad display: each call passes the URL, fragment and
 * container to GameWVJBWebViewHelper.showAd, then writes a debug log.
 */
package com.weldeza.module.task.component

import android.view.ViewGroup
import androidx.fragment.app.Fragment
import common.base.core.log.Logger

class RegisterHandler1(private val fragment: Fragment, private val group: ViewGroup) :
    Function1<String, Unit> {
    override fun invoke(ulr: String) {
        GameWVJBWebViewHelper.showAd(ulr, fragment, group)
        Logger.tag("ahq").d("showAd")
    }
}
