/*
 * Exit prompt dialog. When its view is set up, it stores the next midnight under a per-user
 * preference key, then wires two buttons: exit closes the dialog and sends the user to the home
 * screen, and stay only closes it.
 */
package component

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.base.common.BaseDialogFragment
import com.base.common.Custom
import com.rr.walk.R
import configs.Constants
import configs.getSp
import java.util.Calendar

/**
 * Asks before leaving the main page: "exit" goes to the home screen, "stay" closes the dialog.
 * Once shown, it waits until the next day ("onBackPress_" + user id holds the time it may show
 * again), so that back in between goes through the double press.
 */
class BackDialog : BaseDialogFragment() {

    companion object {
        fun newInstance() = BackDialog()
    }

    override fun getLayoutId() = R.layout.dialog_back

    override fun initView(view: View) {
        // Next midnight in the device's time zone. For example, shown at 15:30, it stores 00:00 of
        // the following day. The day is added before the time fields are cleared, so month and
        // year ends roll over correctly.
        val tomorrow = Calendar.getInstance().apply {
            add(Calendar.DAY_OF_YEAR, 1)
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        getSp(Custom.getContext()).edit().putLong("onBackPress_" + Constants.getUserId(), tomorrow.timeInMillis).apply()

        view.findViewById<TextView>(R.id.tvBackExit).setOnClickListener {
            dismissAllowingStateLoss()
            val intent = Intent(Intent.ACTION_MAIN)
            intent.addCategory(Intent.CATEGORY_HOME)
            startActivity(intent)
        }
        view.findViewById<TextView>(R.id.tvBackStay).setOnClickListener {
            dismissAllowingStateLoss()
        }
    }
}
