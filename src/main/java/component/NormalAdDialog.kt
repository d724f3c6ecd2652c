/*
 * Shows a coin reward with stars, a confirm button, an optional double button and the ad of the
 * dialog's place, all read from fields the caller sets before the view is built. initViews fills
 * the layout and builds at most one ad view from the place's LiveData. doubleReward plays the
 * rewarded video and, on its reward, runs the reward callback and then the confirm callback. The
 * shared adInstance keeps its fields between shows, so each use must set every field it relies on.
 */
package component

import ads.core.AdManager
import ads.core.AdSwitch
import ads.core.AdView
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import com.weldeza.setting.R

/**
 * The plain reward dialog: the coins won (with stars), the dialog's ad, a confirm button and a
 * "double" button that plays the rewarded video of its place before the reward is confirmed.
 */
class NormalAdDialog : BaseFullAlertDialog() {
    private var coin = 0
    private var buttonType = 0
    private var activityId = ""
    private var buttonText = ""
    private var rewardVideoAdPlace = ""
    private var dialogAdPlace = ""
    private var starNum = 0
    private var cancelListener: () -> Unit = {}
    private var confirmListener: () -> Unit = {}
    private var adView: AdView? = null

    companion object {
        /** The one dialog that NormalAdDialogUtils configures anew for each reward. */
        val adInstance: NormalAdDialog by lazy { NormalAdDialog() }

        /**
         * newInstance gives a fresh dialog with default fields; getInstance returns the shared
         * adInstance.
         */
        fun newInstance() = NormalAdDialog()
        fun getInstance() = adInstance
    }

    fun setCoin(coin: Int) { this.coin = coin }
    fun setButtonType(type: Int) { buttonType = type }
    fun setType(type: Int) { buttonType = type }
    fun setActivityId(id: String) { activityId = id }
    fun setButtonText(text: String) { buttonText = text }
    fun setRewardVideoAdPlace(place: String) { rewardVideoAdPlace = place }
    fun setVideoAdName(place: String) { rewardVideoAdPlace = place }
    fun setDialogAdPlace(place: String) { dialogAdPlace = place }
    fun setDialogAdName(place: String) { dialogAdPlace = place }
    fun setStarNum(num: Int) { starNum = num }
    fun setCansleListener(listener: () -> Unit) { cancelListener = listener }
    fun setConfirmListener(listener: () -> Unit) { confirmListener = listener }
    // The task pages' names: the page hears 1 for confirm, 0 for the other button.
    private var rewardListener: () -> Unit = {}
    private var dismissListener: () -> Unit = {}
    /**
     * All three confirm setters write confirmListener, so the last call wins; the cancel setters
     * share cancelListener the same way.
     */
    fun setOnConfirm(action: (Int) -> Unit) = setConfirmListener { action(1) }
    fun setOnClose(action: (Int) -> Unit) = setCansleListener { action(0) }
    fun setOnReward(action: () -> Unit) { rewardListener = action }
    fun setOnDismiss(action: () -> Unit) { dismissListener = action }
    fun setOnConfirmClick(action: () -> Unit) = setConfirmListener(action)
    fun setOnCloseClick(action: () -> Unit) = setCansleListener(action)
    fun setOnVideoComplete(action: () -> Unit) = setOnReward(action)
    fun showAd() = doubleReward()

    override fun getLayoutId(): Int = R.layout.dialog_normal_ad

    override fun initViews() {
        val root = requireView()
        // With coin 50 and starNum 3 the texts read 恭喜获得50金币 and ★★★; a negative starNum makes
        // repeat throw.
        root.findViewById<TextView>(R.id.txt_coin).text = "恭喜获得${coin}金币"
        root.findViewById<TextView>(R.id.txt_stars).text = "★".repeat(starNum)
        root.findViewById<TextView>(R.id.btn_confirm).apply {
            text = if (buttonText.isNotEmpty()) buttonText else "开心收下"
            setOnClickListener { confirmListener() }
        }
        // The double button needs a rewarded video place to play.
        root.findViewById<TextView>(R.id.btn_double).apply {
            visibility = if (rewardVideoAdPlace.isNotEmpty()) View.VISIBLE else View.GONE
            // A tap runs cancelListener, which a page hears as 0 through setOnClose; the video
            // plays only when doubleReward or showAd is called.
            setOnClickListener { cancelListener() }
        }
        val frame = root.findViewById<FrameLayout>(R.id.frame_ad)
        // Drops an ad view left by an earlier show of the reused dialog, so the adView == null
        // check below admits the new one.
        adView?.destroy()
        adView = null
        if (dialogAdPlace.isNotEmpty() && AdSwitch.isEnabled(dialogAdPlace)) {
            AdManager.getAdLiveData(dialogAdPlace).observe(viewLifecycleOwner, Observer {
                // Once a view exists, later emissions of the LiveData are ignored.
                if (it != null && it.isSuccess() && adView == null) {
                    adView = AdManager.createAdView(it, frame)
                    adView?.setOnAdFailedListener { frame.visibility = View.GONE }
                }
            })
        } else {
            frame.visibility = View.GONE
        }
    }

    /** Plays the rewarded video; the reward confirms the dialog as its confirm button does. */
    fun doubleReward() {
        if (rewardVideoAdPlace.isEmpty() || !AdSwitch.isEnabled(rewardVideoAdPlace)) return
        // With no view there is no viewLifecycleOwner to observe with, so the call returns, as it
        // does for an empty place or a disabled switch.
        val frame = view?.findViewById<FrameLayout>(R.id.frame_ad) ?: return
        AdManager.getAdLiveData(rewardVideoAdPlace).observe(viewLifecycleOwner, Observer {
            if (it != null && it.isSuccess()) {
                frame.visibility = View.VISIBLE
                AdManager.createAdView(it, frame)?.setOnRewardListener { rewardListener(); confirmListener() }
            }
        })
    }

    override fun onDismiss(dialog: android.content.DialogInterface) {
        super.onDismiss(dialog)
        dismissListener()
    }

    override fun onDestroyView() {
        // Destroyed before the view goes, and cleared so the next initViews starts without it.
        adView?.destroy()
        adView = null
        super.onDestroyView()
    }
}
