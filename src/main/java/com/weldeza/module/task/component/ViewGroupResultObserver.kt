/*
 * Observes ad results. For a non-null, valid result it builds an ad view in the given container
 * and stores it as the shared bridgeCallback. Null or invalid results leave the previous value in
 * place.
 */
package com.weldeza.module.task.component

import android.view.ViewGroup
import androidx.lifecycle.Observer
import ads.core.AdManager
import ads.core.AdResult

/**
 * 广告结果观察者。
 *
 * 结果有效时用容器生成广告视图，并交给 [GameWVJBWebViewHelper]。
 */
class ViewGroupResultObserver(
    private val container: ViewGroup
) : Observer<AdResult> {
    override fun onChanged(result: AdResult?) {
        if (result != null && result.isValid) {
            GameWVJBWebViewHelper.bridgeCallback =
                AdManager.createAdView(result, container)
        }
    }
}
