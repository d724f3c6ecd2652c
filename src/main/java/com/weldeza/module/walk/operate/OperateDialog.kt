/*
 * The views are built in code from entity, so entity and both callbacks must be set before
 * showing. A dialog_type of 4, 5 or 6 hides the coin line and labels the button "download".
 * showCallback runs on every onStart, and dismissCallback runs on every dismissal.
 */
package com.weldeza.module.walk.operate

import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import component.dialogColumn
import com.weldeza.module.walk.data.OperateEntity

/**
 * The timed popup of the walk tab: its coins, or the app that it offers (dialog_type 4 to 6). The
 * strategy acts when it is closed, so its one button only closes it.
 */
class OperateDialog : DialogFragment() {
    /**
     * Left unset, the dialog shows type 0 with "+0金币".
     */
    var entity = OperateEntity()
    var dismissCallback: () -> Unit = {}
    var showCallback: () -> Unit = {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        dialogColumn().apply {
            // The range is inclusive, so 4 and 6 both count as the download kind.
            val download = entity.dialog_type in 4..6
            addView(TextView(context).apply { text = "限时福利"; textSize = 20f; gravity = Gravity.CENTER })
            if (!download) addView(TextView(context).apply { text = "+${entity.coin}金币"; textSize = 26f; gravity = Gravity.CENTER })
            addView(Button(context).apply {
                text = if (download) "立即下载" else "立即领取"
                // Dismissal leads to onDismiss, so the button ends in dismissCallback like any
                // other way of closing.
                setOnClickListener { dismissAllowingStateLoss() }
            })
        }

    override fun onStart() {
        super.onStart()
        // onStart runs again whenever the dialog becomes visible again, so showCallback may fire
        // more than once.
        showCallback()
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        // Fires alike for the button, the back key and a touch outside.
        dismissCallback()
    }

    companion object {
        fun newInstance() = OperateDialog()
    }
}
