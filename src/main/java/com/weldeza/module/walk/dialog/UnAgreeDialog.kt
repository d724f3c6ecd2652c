/*
 * Non-cancelable dialog with two choices: one sends the user to the home screen and closes the
 * dialog, the other closes it and then runs checkCallback.
 */
package com.weldeza.module.walk.dialog

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.base.common.BaseDialogFragment
import com.weldeza.module.walk.R

/**
 * 用户协议
 */
class UnAgreeDialog : BaseDialogFragment() {

    companion object {
        fun create(): UnAgreeDialog {
            return UnAgreeDialog()
        }
    }

    /**
     * Defaults to a no-op, so the caller must assign it before tvCheck is tapped for anything to
     * happen.
     */
    var checkCallback: () -> Unit = {}


    override fun getLayoutId() = R.layout.dialog_unagreement

    override fun initView(view: View) {
        setCancelable(false)
        view.findViewById<TextView>(R.id.tvUnAgree).setOnClickListener {
            val intent = Intent(Intent.ACTION_MAIN)
            intent.addCategory(Intent.CATEGORY_HOME)
            startActivity(intent)
            dismissAllowingStateLoss()
        }
        view.findViewById<TextView>(R.id.tvCheck).setOnClickListener {
            // Dismissal is requested first, so the callback runs while the dialog is already
            // closing.
            dismissAllowingStateLoss()
            checkCallback()
        }
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
