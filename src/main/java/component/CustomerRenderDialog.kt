/*
 * Shows a full-screen reward dialog with the granted coin amount, the live coin balance, an
 * optional ad in `fl_frame_ad` and a countdown that ends by revealing a close button. `initViews`
 * first reads rate values from the `AdSwitch` config named by `adConfig`, so the setters must run
 * before the view is built. It then either renders the configured ad or hides the frame and shows
 * `iv_close`. Close taps and ad closes can show the "app_close_video" ad at most once, because
 * `rate` is reset to -1, and every exit ends in `dismissDialog`. The double button runs
 * `doubleCallback`, and `playVideoAd` runs `rawCallback` only after a rewarded video is closed.
 */
package component

import ads.core.AdManager
import ads.core.AdSwitch
import ads.core.AdView
import android.os.CountDownTimer
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.lifecycle.Observer
import com.base.common.BaseActivity
import com.base.common.util.ToastUtils
import com.weldeza.setting.R
import lib.base.common.router.AdPresenter
import core.app.util.HtmlFormatter
import lib.base.common.log.Logger
import app.support.ProbabilityChecker
import app.support.ReverseButtonAnim
import livedata.CoinInfoLiveData
import lib.base.common.log.Logger as TagLogger
import kotlin.math.abs

class CustomerRenderDialog : BaseFullAlertDialog() {
    private val logTag: String = "CustomerRenderDialog"

    /**
     * Runs only from `playVideoAd`, after the video has rewarded and then closed; it defaults to a
     * no-op.
     */
    var rawCallback: () -> Unit = {}
    /**
     * Run by the `btn_doubleGold` click; `setOnClose` assigns this same field.
     */
    var doubleCallback: () -> Unit = {}

    private var adView: AdView? = null

    interface DismissListener {
        fun onDismiss()
    }

    /**
     * Stays -1 unless the `zx_rate` key is set; `initViews` passes it to
     * `ProbabilityChecker.isHit` to decide whether the close-view id list is tagged onto the ad
     * frame.
     */
    private var zxRate = -1
    /**
     * Read from the `kb_rate` key in `initViews` and written to the log there.
     */
    private var kbRate = -1
    /**
     * Renaming the generated setter on the JVM avoids a signature clash with the explicit
     * `setCoinAmount(Int)` declared below.
     */
    @set:JvmName("coinAmountValue")
    var coinAmount = 0  // 金币数量
    var extraCoins = 0
    var extraInfo = ""
    /**
     * Total countdown length in milliseconds, handed to `CountDownTimer` in `startCountdown`.
     */
    var countdownDuration: Long = 4000 // 默认4秒
    var doubleButtonText: String = ""

    /**
     * 页面消失监听器
     */
    private lateinit var dismissListener: DismissListener

    /**
     * 广告位名称（sspName）
     */
    @set:JvmName("adConfigValue")
    var adConfig = ""

    /**
     * 倒计时
     */
    var countDownTimer: CountDownTimer? = null

    /**
     * The dialog's own title value.
     */
    var title = ""
    /**
     * Chance value for the close video, where -1 disables it; it is set back to -1 on the first
     * attempt and on dismiss, so the video is tried at most once.
     */
    private var rate = -1
    private var adShown = false


    companion object {
        fun newInstance(): CustomerRenderDialog {
            return CustomerRenderDialog();
        }
    }

    /**
     * The listener is optional, because `dismissDialog` checks `isInitialized` before calling it.
     */
    fun setDismissListener(listener: DismissListener) {
        dismissListener = listener
    }

    fun setCoinAmount(coin: Int) { coinAmount = coin }
    fun setCoin(coin: Int) { coinAmount = coin }
    fun setAdConfig(sspName: String) { adConfig = sspName }
    fun setDialogAdName(sspName: String) { adConfig = sspName }
    fun setButtonText(text: String) { doubleButtonText = text }
    fun setType(type: Int) { extraCoins = type }
    fun setVideoAdName(sspName: String) { extraInfo = sspName }
    fun setOnClose(callback: () -> Unit) { doubleCallback = callback }

    /**
     * Called from three fallback paths, and each call replaces the previous click listener on
     * `iv_close`.
     */
    private fun bindCloseClick() {
        requireView().findViewById<ImageView>(R.id.iv_close).setOnClickListener {
            if(rate<0){
                dismissDialog()
                return@setOnClickListener
            }
            // This branch shows the close video; its reward closes the dialog, as in closeWithVideo.
            val enabled = AdSwitch.isEnabled("app_close_video")
            // The `Observer` is tied to this fragment's lifecycle, so a late ad result after
            // destruction is not delivered.
            if (ProbabilityChecker.isHit(rate) && enabled) {
                // Clearing `rate` before loading means a second tap while the video loads goes
                // straight to `dismissDialog`.
                rate = -1
                AdManager.getAdLiveData("app_close_video")?.observe(this, Observer {
                    // A failed load leaves the dialog open, and the next tap dismisses it because
                    // `rate` is now -1.
                    if (it != null && it.isSuccess()) {
                        val createAdView = AdManager.createAdView(it, requireView().findViewById(R.id.fl_frame_ad))
                        createAdView?.setOnRewardListener {
                            dismissDialog()
                        }
                    }

                })
            } else {
                dismissDialog()
            }
        }
    }

    override fun getLayoutId(): Int = R.layout.dialog_customer_render_layout

    /**
     * Rates are parsed first because the ad observer below reads `zxRate` when the ad arrives.
     */
    override fun initViews() {

        if (adConfig.isNotEmpty()) {
            // A missing or empty value becomes -1; a non-numeric value makes `toInt` throw
            // `NumberFormatException`.
            rate = AdSwitch.getConfigValue(adConfig, "rate")?.let { if(it.isNotEmpty())it.toInt() else -1 } ?: -1
            zxRate = AdSwitch.getConfigValue(adConfig, "zx_rate")?.let { if(it.isNotEmpty()) it.toInt() else -1} ?: -1
            kbRate = AdSwitch.getConfigValue(adConfig, "kb_rate")?.let { if(it.isNotEmpty()) it.toInt() else -1 } ?: -1
            Logger.forTag(logTag).log("===========close rate ===${this.zxRate}===========kbrate===${kbRate}")
        }

        // With no text, the double button is removed and `viewGap` is shown in its place.
        if (doubleButtonText.isNotEmpty()) {
            requireView().findViewById<TextView>(R.id.btn_doubleGold).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.btn_doubleGold).text = "$doubleButtonText"
        } else {
            requireView().findViewById<View>(R.id.viewGap).visibility = View.VISIBLE
            requireView().findViewById<TextView>(R.id.btn_doubleGold).visibility = View.GONE
        }
        // Observing with `viewLifecycleOwner` stops updates once the view is destroyed, and
        // `refresh` below triggers a new emission.
        CoinInfoLiveData.observe(viewLifecycleOwner, Observer {
            if (view?.findViewById<TextView>(R.id.txt_tips1) != null) {
                requireView().findViewById<TextView>(R.id.txt_tips2).text =
                    HtmlFormatter.format("<big><font color='#ffffff'>${it.coin}</font><font color='#FFF9DB14'>≈${it.coin_rmb}元</font></big> ")
            }
        })
        CoinInfoLiveData.refresh()

        Logger.forTag(logTag).info("YunKongDialog ：sspName=$adConfig")
        // The ad is requested only when a name is set and its switch is on; otherwise the close
        // icon fallback is used straight away.
        if (adConfig.isNotEmpty() && AdSwitch.isEnabled(adConfig)) {
            AdManager.getAdLiveData(adConfig)?.observe(this, Observer {
                if (it != null && it.isSuccess()) {
                    // Destroys any previous ad view before replacing it, in case the `LiveData`
                    // emits again.
                    adView?.destroy()
                    if (ProbabilityChecker.isHit(zxRate)) {
                        Logger.forTag(logTag).log("=========close rate  enter  ")
                        // The id list is stored under the `ad_self_render_click_views` key before
                        // `createAdView` runs, so it is already on the frame when the ad is
                        // rendered.
                        requireView().findViewById<FrameLayout>(R.id.fl_frame_ad).setTag(
                            R.id.ad_self_render_click_views, listOf(
                                R.id.ad_self_render_close,R.id.viewKb
                            )
                        )
                    }
                    adView = AdManager.createAdView(it, requireView().findViewById(R.id.fl_frame_ad))
                    // A null ad view gets the same fallback as a load failure: the frame is hidden
                    // and `iv_close` is shown and bound.
                    if (adView == null) {
                        requireView().findViewById<FrameLayout>(R.id.fl_frame_ad).visibility = View.GONE
                        requireView().findViewById<ImageView>(R.id.iv_close).visibility = View.VISIBLE
                        bindCloseClick()
                    }
                    adView?.setOnAdFailedListener {
                        requireView().findViewById<FrameLayout>(R.id.fl_frame_ad).visibility = View.GONE
                        requireView().findViewById<ImageView>(R.id.iv_close).visibility = View.VISIBLE
                        bindCloseClick()
                    }
                    adView?.setOnAdShowListener {
                    }
                    Logger.forTag(logTag).log("adview = $adView")
                    adView?.setOnAdClickListener {

                    }
                    // Closing the ad goes through `closeWithVideo`, so it may still show the close
                    // video before dismissing.
                    adView?.setOnAdCloseListener {
                        closeWithVideo()
                    }

                }
            })
        } else {
            requireView().findViewById<FrameLayout>(R.id.fl_frame_ad).visibility = View.GONE
            requireView().findViewById<ImageView>(R.id.iv_close).visibility = View.VISIBLE
            bindCloseClick()
        }

        requireView().findViewById<TextView>(R.id.btn_doubleGold).setOnClickListener {
            invokeDoubleCallback()
        }


        // The tip needs `coinAmount` to be set before the view is created.
        showRewardTip()
        startCountdown()

        // 按钮动画
        ReverseButtonAnim.createAnimators(
            requireView().findViewById<TextView>(R.id.ad_self_render_button),
            500L
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    // 显示奖励提示
    private fun showRewardTip() {
        requireView().findViewById<TextView>(R.id.txt_tips).text =
            "恭喜获得${coinAmount}金币"
    }

    // 启动倒计时
    private fun startCountdown() {
        // Ticks every 1000 ms; with the default 4000 ms, integer division shows 3, 2 and 1, then 0
        // on the last tick.
        var timer = object : CountDownTimer(countdownDuration, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                val seconds = (millisUntilFinished / 1000).toInt()
                // At 0 seconds the close text is shown early, but it gets its click listener only
                // in `onFinish`.
                if (seconds == 0) {
                    // Uses safe calls on `view` because the timer can fire after the view is gone.
                    view?.findViewById<TextView>(R.id.txt_dialog_dismiss2)?.visibility =
                        View.INVISIBLE
                    view?.findViewById<TextView>(R.id.close_dialog)?.visibility =
                        View.VISIBLE
                    TagLogger.tag(logTag).log("倒计时结束2")
                    return
                }
                view?.findViewById<TextView>(R.id.txt_dialog_dismiss2)?.text =
                    "$seconds"
                view?.findViewById<TextView>(R.id.txt_dialog_dismiss2)?.visibility =
                    View.VISIBLE
                view?.findViewById<TextView>(R.id.close_dialog)?.visibility =
                    View.GONE
            }

            override fun onFinish() {
                TagLogger.tag(logTag).log("倒计时结束")
                view?.findViewById<TextView>(R.id.close_dialog)?.visibility = View.VISIBLE
                view?.findViewById<TextView>(R.id.txt_dialog_dismiss2)?.visibility =
                    View.INVISIBLE
                // `close_dialog` becomes clickable only here, once the full countdown has elapsed.
                view?.findViewById<TextView>(R.id.close_dialog)?.setOnClickListener {
                    Logger.forTag(logTag).log("==========enter dismiss")
                    dismissDialog()
                }
            }
        }
        // Stored so that `dismissDialog` can cancel it.
        countDownTimer = timer
        timer.start()
    }

    private fun closeWithVideo() {
        if (rate <0) {
            dismissDialog()
            return
        }
        val enabled = AdSwitch.isEnabled("app_close_video")
        if (ProbabilityChecker.isHit(rate) && enabled) {
            rate = -1
            AdManager.getAdLiveData("app_close_video")?.observe(this, Observer {
                if (it != null && it.isSuccess()) {
                    val createAdView = AdManager.createAdView(it, requireView().findViewById(R.id.fl_frame_ad))
                    createAdView?.setOnRewardListener {
                        dismissDialog()
                    }
                }

            })
        } else {
            dismissDialog()
        }
    }

    // 解散弹窗
    private fun dismissDialog() {
        // Resets `rate`, stops the timer so no tick touches the view afterwards, notifies the
        // listener, then dismisses even if the state has already been saved.
        rate = -1
        countDownTimer?.cancel()
        if (this::dismissListener.isInitialized) {
            dismissListener.onDismiss()
        }
        dismissAllowingStateLoss()
    }

    private fun invokeDoubleCallback() {
        doubleCallback.invoke()
    }

    /**
     * Returns without a toast when ads are blocked, or when `AdPresenter` logged a request less
     * than 500 ms ago; `abs` covers a difference in either direction.
     */
    fun playVideoAd(sspName: String) {
        if (AdSwitch.isAdBlocked()) {
            return
        }
        if (abs(System.currentTimeMillis() - AdPresenter.instance.lastRequestTime()) < 500) {
            return
        }
        Logger.log("=================enter  videoAd ===sspName ==$sspName")
        ToastUtils.toast("正在加载视频")
        // `hasReward` is captured by both listeners, so `rawCallback` runs only if the reward
        // event came before the close.
        var hasReward = false
        AdManager.getAdLiveData(sspName)?.observe(this, Observer {
            if (it != null && it.isSuccess()) {
                val createAdView = AdManager.createAdView(it, requireView().findViewById(R.id.fl_frame_ad))
                createAdView?.setOnRewardListener {
                    hasReward = true
                    Logger.forTag(logTag).log("===========onreward")
                }
                createAdView?.setOnAdCloseListener {
                    Logger.forTag(logTag).log("===========onAdClose====$hasReward")
                    if (hasReward) {
                        Logger.forTag(logTag).log("===========onAdClose====${hasReward}====invoke")
                        rawCallback.invoke()
                    }
                }
            }
        })
    }
}
