/*
 * Shows the message given to setTipsText with a single OK button that only closes the dialog.
 * create() in the companion named factory returns a new instance.
 */
package com.weldeza.rr.module.mine.component

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import androidx.fragment.app.DialogFragment

/** Tells the user that the account they signed in with has been deleted. */
class DeleteTipsDialog : DialogFragment() {
    private var tipsText = ""

    fun setTipsText(text: String) {
        tipsText = text
    }

    /**
     * The message is read here, so calling setTipsText after show changes nothing on screen.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog =
        AlertDialog.Builder(requireContext())
            .setMessage(tipsText)
            .setPositiveButton(android.R.string.ok, null)
            .create()

    companion object factory {
        fun create() = DeleteTipsDialog()
    }
}
