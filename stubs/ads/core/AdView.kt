// Stand-in for the outside ad SDK: a shown ad, a blank placeholder view in its container that reports what the test says.
package ads.core

import android.graphics.Color
import android.view.View
import android.view.ViewGroup

class AdView(val slot: String, parent: ViewGroup) {
    // a scroll view holds one child: the ad goes into that child, as a video is shown over the page
    private val container = if (parent is android.widget.ScrollView) parent.getChildAt(0) as? ViewGroup ?: parent else parent
    private val view = View(container.context).apply { setBackgroundColor(Color.LTGRAY) }
    private var shown: (() -> Unit)? = null
    private var clicked: (() -> Unit)? = null
    private var closed: (() -> Unit)? = null
    private var rewarded: (() -> Unit)? = null
    private var failed: (() -> Unit)? = null
    private var destroyed: (() -> Unit)? = null

    init {
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        AdSettings.views.add(this)
    }

    fun onAdShown(block: () -> Unit) { shown = block }
    fun onAdClosed(block: () -> Unit) { closed = block }
    fun onShow(block: () -> Unit) { shown = block }
    fun onHide(block: () -> Unit) { closed = block }
    fun onReward(block: () -> Unit) { rewarded = block }
    fun onAdClose(block: () -> Unit) { closed = block }
    fun onClose(block: () -> Unit) { closed = block }
    fun onNoAd(block: () -> Unit) { failed = block }
    fun onVideoClose(block: () -> Unit) { rewarded = block }
    fun setOnAdShowListener(block: () -> Unit) { shown = block }
    fun setAdShowListener(block: () -> Unit) { shown = block }
    fun setOnAdClickListener(block: () -> Unit) { clicked = block }
    fun setOnAdCloseListener(block: () -> Unit) { closed = block }
    fun setOnRewardListener(block: () -> Unit) { rewarded = block }
    fun setRewardListener(block: () -> Unit) { rewarded = block }
    fun addRewardListener(block: () -> Unit) { rewarded = block }
    fun setOnAdFailedListener(block: () -> Unit) { failed = block }
    fun setDestroyListener(block: () -> Unit) { destroyed = block }
    fun pause() {}
    fun resume() {}

    fun destroy() {
        container.removeView(view)
        AdSettings.views.remove(this)
        destroyed?.invoke()
    }

    /** What the ad network would report; a test calls these. */
    fun reportShown() = shown?.invoke()
    fun reportClicked() = clicked?.invoke()
    fun reportRewarded() = rewarded?.invoke()
    fun reportFailed() = failed?.invoke()
    fun reportClosed() = closed?.invoke()
}
