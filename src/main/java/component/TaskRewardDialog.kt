/*
 * Base for the task pages' reward dialogs: a subclass supplies the lines and an optional action,
 * and render builds them into one column kept in content. render clears the column first, so a
 * subclass may call it again after its state changes. showAd fills the frame at the foot of the
 * column from the slot's LiveData, and onDismiss destroys the ad view.
 */
package component

import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import ads.core.AdManager
import ads.core.AdView

/**
 * The reward dialogs of the task pages: lines of text, an optional action button, a close
 * button, and a place for the native ad of the dialog's ad slot.
 */
abstract class TaskRewardDialog : DialogFragment() {
    private var content: LinearLayout? = null
    private var adFrame: FrameLayout? = null
    private var adView: AdView? = null
    protected var adSlot = ""

    protected abstract fun lines(): List<String>
    protected open fun actionText() = ""
    protected open fun onAction() {}
    protected open fun onCloseClick() = dismissAllowingStateLoss()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        dialogColumn().apply {
            content = this
            render()
        }

    protected fun render() {
        val box = content ?: return
        box.removeAllViews()
        lines().forEach { line -> box.addView(TextView(box.context).apply { text = line; textSize = 18f; gravity = Gravity.CENTER }) }
        val action = actionText()
        // The action button appears only when actionText is not empty, and it is empty by default.
        if (action.isNotEmpty()) box.addView(Button(box.context).apply { text = action; setOnClickListener { onAction() } })
        box.addView(Button(box.context).apply { text = "关闭"; setOnClickListener { onCloseClick() } })
        // Each render makes a new frame, so showAd must come after the latest render to put the ad
        // in the visible column.
        adFrame = FrameLayout(box.context).also { box.addView(it, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) }
    }

    /** Shows the ad of the dialog's slot in it, while it is open. */
    fun showAd() {
        val frame = adFrame ?: return
        if (adSlot.isEmpty() || !isAdded) return
        // Each result replaces the ad view, destroying the previous one first; the fragment's own
        // lifecycle ends the observation.
        AdManager.adLiveData(adSlot).observe(this) { result ->
            adView?.destroy()
            adView = AdManager.createAdView(result, frame)
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        adView?.destroy()
        adView = null
    }
}
