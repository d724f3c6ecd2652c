/*
 * Builds a dialog in code: a title, the coin text when one is set, and a claim button that closes
 * the dialog and navigates to /module_task/index.
 */
package component

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import lib.base.common.router.AdPresenter

/** The newcomer red packet: shows its coins and opens the task tab to claim them. */
class NewcomerDialog : DialogFragment() {
    private var coinText = ""
    private var source = ""
    private var entrance = false

    fun setCoinText(text: String) { coinText = text }
    fun getCoinText() = coinText
    fun setSource(source: String) { this.source = source }
    fun setEntrance(entrance: Boolean) { this.entrance = entrance }
    /**
     * setFrom and setCoin are aliases for setSource and setCoinText.
     */
    fun setFrom(source: String) = setSource(source)
    fun setCoin(text: String) = setCoinText(text)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        dialogColumn().apply {
            addView(TextView(context).apply { text = "新人红包"; textSize = 20f; gravity = Gravity.CENTER })
            // The text is read when the view is built, so setCoinText must come before show. An
            // empty text leaves out the amount row.
            if (coinText.isNotEmpty()) addView(TextView(context).apply { text = coinText; textSize = 26f; gravity = Gravity.CENTER })
            addView(Button(context).apply {
                text = "立即领取"
                setOnClickListener {
                    // Uses dismissAllowingStateLoss so the tap still closes the dialog if its
                    // state was already saved.
                    dismissAllowingStateLoss()
                    AdPresenter.navigate("/module_task/index")
                }
            })
        }

    companion object {
        fun newInstance() = NewcomerDialog()
    }
}
