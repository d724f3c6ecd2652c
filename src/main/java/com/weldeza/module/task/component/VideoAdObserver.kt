/*
 * When an open ad result arrives, builds the ad into the owner's group. On reward, it sends
 * videoAdCallback with this observer's slot to the owner's web view, and skips this when the view
 * is null.
 */
package com.weldeza.module.task.component

import ads.core.AdManager
import ads.core.AdResult
import androidx.lifecycle.Observer

/**
 * 视频广告观察者
 * 接收广告结果 → 创建广告展示 → 设置奖励回调 → 通知 WebView
 */
class VideoAdObserver(
    private val owner: VideoTaskHandler,
    private val slot: Int
) : Observer<AdResult?> {
    override fun onChanged(adResult: AdResult?) {
        if (adResult == null || !adResult.isOpen())
            return
        val adPresenter = AdManager.createBanner(adResult, owner.group)
        adPresenter?.addRewardListener {
                owner.view?.callHandlerWithData("videoAdCallback", slot)
        }
    }
}
