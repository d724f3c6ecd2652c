/*
 * Click listener that closes the dialog given to its constructor.
 */
package com.weldeza.rr.module.mine.component

import android.app.Dialog
import android.view.View

class DismissClickListener(private val dialog: Dialog) : View.OnClickListener{
    override fun onClick(v: View) {
        dialog.dismiss()
    }

}
