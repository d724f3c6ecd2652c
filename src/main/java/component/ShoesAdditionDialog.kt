/*
 * Builds a small dialog from the amount, level and image set before it is shown. onCreateView
 * reads them when it builds the view, so later setter calls do not change an open dialog.
 */
package component

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import configs.loadImage

/** The shoes bonus: the shoes' picture, level and the extra amount they gave. */
class ShoesAdditionDialog : DialogFragment() {
    private var amount = ""
    private var level = ""
    private var img = ""

    /**
     * Any value is shown through toString, and null becomes empty; setAmount(30) with setLevel(2)
     * shows 2级跑鞋加成 and +30 金币.
     */
    fun setAmount(amount: Any?) { this.amount = amount?.toString().orEmpty() }
    fun setLevel(level: Any?) { this.level = level?.toString().orEmpty() }
    fun setImg(img: String?) { this.img = img.orEmpty() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        dialogColumn().apply {
            // An empty image skips the picture; the two numbers set its width and height in
            // pixels.
            if (img.isNotEmpty()) addView(ImageView(context).also { loadImage(it, img) }, 160, 160)
            addView(TextView(context).apply { text = "${level}级跑鞋加成"; textSize = 18f; gravity = Gravity.CENTER })
            addView(TextView(context).apply { text = "+$amount 金币"; textSize = 26f; gravity = Gravity.CENTER })
            addView(Button(context).apply { text = "知道了"; setOnClickListener { dismissAllowingStateLoss() } })
        }

    companion object {
        fun newInstance() = ShoesAdditionDialog()
    }
}
