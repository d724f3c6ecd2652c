/*
 * Shows only the ad of sspName in a full-screen dialog. Its close icon stays visible until an ad
 * view is built and comes back if the ad fails. Both ways of closing go through close, which runs
 * rawCallback and then dismisses.
 */
package component

import ads.core.AdManager
import ads.core.AdSwitch
import ads.core.AdView
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.lifecycle.Observer
import com.weldeza.setting.R

/**
 * The custom-render ad alone, full screen: the ad of its place, closed by the ad's own close or by
 * the close icon when there is no ad; closing runs the close callback, then the dialog goes.
 */
class OnlyCustomerRenderDialog : BaseFullAlertDialog() {
    /**
     * Renames the Java setter, which would otherwise be setSspName(String), the same signature as
     * the setSspName function below.
     */
    @set:JvmName("sspNameValue")
    var sspName = ""
    var rawCallback: () -> Unit = {}
    private var adView: AdView? = null

    companion object {
        fun newInstance() = OnlyCustomerRenderDialog()
        /**
         * Unlike NormalAdDialog, getInstance gives a new dialog on every call.
         */
        fun getInstance() = OnlyCustomerRenderDialog()
    }

    fun setSspName(name: String) { sspName = name }
    fun setDialogAdName(name: String) { sspName = name }
    fun setOnCloseListener(listener: () -> Unit) { rawCallback = listener }
    fun setOnClose(listener: () -> Unit) { rawCallback = listener }

    override fun getLayoutId(): Int = R.layout.dialog_only_customer_render

    override fun initViews() {
        val frame = requireView().findViewById<FrameLayout>(R.id.fl_frame_ad)
        val close = requireView().findViewById<ImageView>(R.id.iv_close)
        close.setOnClickListener { close() }
        close.visibility = View.VISIBLE
        // Without a place, or with its switch off, no ad loads and the visible close icon is the
        // only way out.
        if (sspName.isEmpty() || !AdSwitch.isEnabled(sspName)) return
        AdManager.getAdLiveData(sspName).observe(viewLifecycleOwner, Observer {
            if (it != null && it.isSuccess() && adView == null) {
                adView = AdManager.createAdView(it, frame)
                if (adView != null) close.visibility = View.GONE
                adView?.setOnAdFailedListener { close.visibility = View.VISIBLE }
                adView?.setOnAdCloseListener { close() }
            }
        })
    }

    private fun close() {
        rawCallback()
        // rawCallback runs on every call, but dismissal happens only while the fragment is still
        // added.
        if (isAdded) dismissAllowingStateLoss()
    }

    override fun onDestroyView() {
        adView?.destroy()
        adView = null
        super.onDestroyView()
    }
}
