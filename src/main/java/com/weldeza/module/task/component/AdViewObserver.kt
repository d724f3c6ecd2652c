package com.weldeza.module.task.component

import ads.core.AdLoader
import ads.core.model.AdInfo
import android.view.ViewGroup
import androidx.lifecycle.Observer

class AdViewObserver(val group: ViewGroup) : Observer<AdInfo?> {
    override fun onChanged(info: AdInfo?) {
        if (info != null && info.isReady()) {
            WVJBWebViewHelper.setWebViewCallback(AdLoader.bind(info, group))
        }
    }
}
