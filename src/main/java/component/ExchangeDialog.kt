/*
 * Builds a coin reward dialog in code and rebuilds its whole column whenever a setter changes what
 * it shows. Setters store their value and call render, which draws nothing until onCreateView has
 * created the column, so values set before showing wait for it. The double button runs the double
 * handler, then observes the video ad LiveData and places a successful ad inside the column; that
 * ad's reward runs the receive handler. Dismissing clears both handlers, the title and the footer
 * before the dismiss listener is told.
 */
package component

import ads.core.AdManager
import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.lifecycle.Observer

/**
 * The coin reward dialog: "+N 金币" under a title. While a double handler is set and the status is
 * 1, it offers "翻倍领取" beside "直接领取"; otherwise one "知道了" closes it. Doubling runs the double
 * handler and the rewarded video; the video's reward runs the receive handler (the doubling claim).
 * A footer, where one is set, closes the dialog's text.
 */
class ExchangeDialog : DialogFragment() {
    interface OnDismissListener {
        fun onDismiss()
    }

    private var listener: OnDismissListener? = null
    private var type = 0
    private var fromType = 0
    private var coin = 0
    private var title = "恭喜获得"
    /**
     * The double offer needs this to equal 1; any other value leaves only the single close button.
     */
    private var status = 1
    private var onDoubleClick: (() -> Unit)? = null
    private var onReceiveClick: (() -> Unit)? = null
    private var content: LinearLayout? = null

    fun setListener(listener: OnDismissListener) { this.listener = listener }
    fun setType(type: Int) { this.type = type }
    fun setFromType(fromType: Int) { this.fromType = fromType }
    /**
     * Before onCreateView, render finds no column and returns, so the coin is shown once the view
     * is built.
     */
    fun setCoin(coin: Int) { this.coin = coin; render() }
    fun setCoinAmount(coin: Int) = setCoin(coin)
    fun setTitle(title: String) { this.title = title; render() }
    fun setHeaderHtml(html: String) = setTitle(html)
    private var footer = ""
    fun setFooterHtml(html: String) { footer = html; render() }
    fun setStatus(status: Int) { this.status = status; render() }
    /**
     * Sets status to 1 without redrawing, so a later setStatus(0) still hides the offer:
     * setOnDoubleClick followed by setStatus(0) shows only "知道了".
     */
    fun setOnDoubleClick(block: () -> Unit) { onDoubleClick = block; status = 1 }
    fun setOnReceiveClick(block: () -> Unit) { onReceiveClick = block }
    fun setDismissListener(listener: OnDismissListener) = setListener(listener)
    fun setOnDouble(block: () -> Unit) = setOnDoubleClick(block)
    fun setOnClose(block: () -> Unit) = setOnReceiveClick(block)
    fun setOnConfirmClick(block: () -> Unit) = setOnDoubleClick(block)
    fun setOnCloseClick(block: () -> Unit) = setOnReceiveClick(block)
    private var doubleText = "翻倍领取"
    /**
     * An empty text falls back to the default label instead of showing a blank button.
     */
    fun setButtonText(text: String) { doubleText = text.ifEmpty { "翻倍领取" }; render() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        dialogColumn().apply {
            // Keeping the column lets later setters redraw it in place and gives playVideo a
            // parent for the ad.
            content = this
            render()
        }

    private fun render() {
        val box = content ?: return
        // Every render rebuilds the column from nothing, so a changed value never leaves an old
        // view behind.
        box.removeAllViews()
        box.addView(TextView(box.context).apply { text = title; textSize = 18f; gravity = Gravity.CENTER })
        box.addView(TextView(box.context).apply { text = "+$coin 金币"; textSize = 28f; gravity = Gravity.CENTER })
        val double = onDoubleClick
        if (double != null && status == 1) {
            // The button is disabled before anything else runs, so a second tap cannot run the
            // double handler again or start a second video; the dialog stays open for the ad.
            box.addView(Button(box.context).apply { text = doubleText; setOnClickListener { isEnabled = false; double(); playVideo() } })
            // Claiming directly only dismisses; the receive handler does not run.
            box.addView(Button(box.context).apply { text = "直接领取"; setOnClickListener { dismissAllowingStateLoss() } })
        } else {
            box.addView(Button(box.context).apply { text = "知道了"; setOnClickListener { dismissAllowingStateLoss() } })
        }
        if (footer.isNotEmpty()) box.addView(TextView(box.context).apply { text = footer; gravity = Gravity.CENTER })
    }

    private fun playVideo() {
        val box = content ?: return
        val data = AdManager.getAdLiveData(VIDEO_SLOT)
        // Observers this view lifecycle already holds on the slot are dropped first, so a repeated
        // call observes the LiveData only once.
        data.removeObservers(viewLifecycleOwner)
        data.observe(viewLifecycleOwner, Observer {
            // Only a non-null, successful result is used; removing the observer stops later values
            // of the same LiveData from placing more ad views.
            if (it != null && it.isSuccess()) {
                data.removeObservers(viewLifecycleOwner)
                // createAdView may return null, and then no reward listener is set and the receive
                // handler never runs.
                AdManager.createAdView(it, box)?.setOnRewardListener { onReceiveClick?.invoke() }
            }
        })
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // one setup serves one showing: the next caller sets its own handlers
        onDoubleClick = null
        onReceiveClick = null
        title = "恭喜获得"
        footer = ""
        // The listener runs after the reset, so it can set up the next showing on the same
        // instance.
        listener?.onDismiss()
    }

    companion object {
        private const val VIDEO_SLOT = "app_qipao_video2"
        fun newInstance() = ExchangeDialog()
    }
}
