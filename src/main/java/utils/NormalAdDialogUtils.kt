/*
 * Shows ads and a coin reward dialog on behalf of a fragment. The insert and video paths check a
 * global ad switch and call AdManager.getAd, which returns LiveData. They observe it on the
 * fragment's lifecycle, and on a successful result they render the ad into the given container and
 * run the caller's callback on a view event. The coin path does not show a dialog directly: it
 * reconfigures one shared NormalAdDialog and queues it into the "main" dialog pool.
 */
package utils

import ads.core.AdManager
import ads.core.AdSwitch
import ads.core.AdResult
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import lib.base.common.router.AdPresenter
import lib.base.app.util.DialogPoolHolder
import lib.base.common.log.Logger
import com.base.common.util.DialogPool
import com.base.common.util.ToastUtils
import component.NormalAdDialog
import kotlin.math.abs

object NormalAdDialogUtils {

    /**
     * One dialog instance is shared by every showNormalAdDialog call. Each call overwrites the
     * previous call's settings and listeners.
     */
    private var adDialog = NormalAdDialog.adInstance

    fun showInsertAd(fragment: Fragment?, view: ViewGroup, name: String, callback: () -> Unit = {}) =
        chapingAdV2(fragment, view, name, callback)

    fun showVideoAd(fragment: Fragment?, view: ViewGroup, name: String, callback: () -> Unit = {}) =
        videoAd(fragment, view, name, callback)

    /**
     * Forwards to showNormalAdDialog with starNum fixed at 0.
     */
    fun showCoinDialog(fragment: Fragment?, coin: Int, type: Int = 0, activityId: String = "", buttonText: String = "",
                       videoSspName: String = "", dialogSspName: String, callback: () -> Unit = {}) =
        showNormalAdDialog(fragment, coin, type, activityId, buttonText, videoSspName, dialogSspName, 0, callback)

    fun chapingAdV2(fragment: Fragment?, view: ViewGroup, chapingAdName: String, rawCallback: () -> Unit = {}) {
        Logger.DebugLog.tag("chapingAdV2").log("chapingAd adName=$chapingAdName")
        // When ads are switched off, the method returns before any request, so rawCallback never
        // runs.
        if (AdSwitch.isShutdown()) {
            return
        }
        Logger.DebugLog.tag("chapingAdV2").log("requestAd adName=$chapingAdName")
        val adLiveData = AdManager.getAd(chapingAdName)
        // With a null fragment, getAd is still called but its result is never observed, so nothing
        // is shown.
        if (fragment != null) adLiveData?.observe(fragment, Observer { ad: AdResult? ->
            Logger.DebugLog.tag("chapingAdV2").log("requestAd success=${ad?.isSuccess() ?: false}")
            if (ad?.isSuccess() == true) {
                // If showAd returns null, no listeners are attached and rawCallback is not run.
                val insertAdView = AdManager.showAd(ad, view)
                // The callback runs when the insert view is destroyed, after the ad closes, not
                // when it appears.
                insertAdView?.setDestroyListener {
                    rawCallback()
                }
                insertAdView?.setAdShowListener {
                    Logger.DebugLog.tag("chapingAdV2").log("requestAd onAdShow")
                }
            }
        })
    }

    fun showNormalAdDialog(fragment: Fragment?,
                           coin: Int,
                           type: Int = 0,
                           activityId: String = "",
                           buttonText: String = "",
                           vedioAdName: String = "",
                           dialogAdName: String,
                           starNum: Int = 0,
                           callback: () -> Unit = {}) {
        // If the shared dialog is still on screen, it is dismissed first so the new values below
        // do not change a visible dialog.
        if (adDialog.isAdded)
            adDialog.dismissAllowingStateLoss()
        adDialog.setCoin(coin)
        adDialog.setButtonType(type)
        adDialog.setActivityId(activityId)
        adDialog.setButtonText(buttonText)
        adDialog.setRewardVideoAdPlace(vedioAdName)
        adDialog.setDialogAdPlace(dialogAdName)
        adDialog.setStarNum(starNum)

        adDialog.setCansleListener {
            // The cancel button grants the doubled reward instead of just closing the dialog.
            adDialog.doubleReward()
        }

        // The caller's callback runs before the dialog is dismissed.
        adDialog.setConfirmListener {
            callback()
            if (adDialog.isAdded)
                adDialog.dismissAllowingStateLoss()
        }
        // Back presses and outside taps cannot close the dialog, so only the listeners above end
        // it.
        adDialog.isCancelable = false
        // With a null fragment or no fragmentManager, the dialog is configured but never queued.
        // It is enqueued with tag "normalad" and priority 1.
        fragment?.fragmentManager?.run {
            DialogPoolHolder.get("main").enqueue(DialogPool.PriorityDialog(adDialog, "normalad", this, 1))
        }

    }

    fun videoAd(fragment: Fragment?, view: ViewGroup, vedioAdName: String, rawCallback: () -> Unit = {}) {
        if (AdSwitch.isShutdown()) {
            return
        }
        // This is a debounce on the last video load time, in either direction. For example,
        // now=10000 and last=9700 give a difference of 300, which is under 500, so the call
        // returns. This method only reads that time.
        if (abs(System.currentTimeMillis() - AdPresenter.getLastLoadVideoTimes()) < 500)
            return
        // The toast appears before the request, even when the fragment is null and nothing will be
        // observed.
        ToastUtils.show("正在加载视频")
        val adLiveData = AdManager.getAd(vedioAdName)
        if (fragment != null) adLiveData?.observe(fragment, Observer { ad: AdResult? ->
            if (ad?.isSuccess() == true) {
                val rewardVideoAdView = AdManager.showAd(ad, view)
                // The callback is tied to the reward event, not to the video closing.
                rewardVideoAdView?.setRewardListener {
                    rawCallback()
                }
            }
        })
    }
}
