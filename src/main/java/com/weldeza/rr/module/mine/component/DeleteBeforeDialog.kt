/*
 * Confirms an account deletion. The caller sets the message and the delete action before showing
 * it; the positive button runs the action and the negative one only closes.
 */
package com.weldeza.rr.module.mine.component

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment

/** Asks before the account is deleted; the delete click runs the deletion. */
class DeleteBeforeDialog : DialogFragment() {
    private var tipsText = ""
    private var deleteClick: () -> Unit = {}

    fun setTipsText(text: String) {
        tipsText = text
    }

    fun setDeleteClick(click: () -> Unit) {
        deleteClick = click
    }

    /**
     * The message is read once, when the dialog is built, so setTipsText must come before show.
     * deleteClick is read at click time; if none is set, confirming only closes the dialog.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setMessage(tipsText)
            .setPositiveButton("确认注销") { _, _ -> deleteClick() }
            .setNegativeButton("取消", null)
            .create()

    companion object {
        fun newInstance() = DeleteBeforeDialog()
    }
}
