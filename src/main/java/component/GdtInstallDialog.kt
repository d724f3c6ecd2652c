/*
 * Shows a full-screen dialog that asks the user to install the app described by a GdtApk, in one
 * of two layouts chosen by layoutType. Callers must set the GdtApk with setGdtApk before the view
 * is created, or onViewCreated dismisses the dialog at once. When the dialog appears, onShow
 * increments a stored show counter and reports a show event. Install and cancel clicks report
 * their own events and then dismiss. Both dismissal paths clear the shared
 * Constants.gdtInstallDialogShowing flag, and show falls back to a state-loss commit if the normal
 * show throws.
 */
package component

import ads.core.AdManager
import ads.core.GdtApk
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import app.analytics.GdtxazEvents
import com.base.common.Custom
import com.bumptech.glide.Glide
import com.weldeza.setting.R
import configs.Constants
import configs.getPrefs

class GdtInstallDialog : DialogFragment(), DialogInterface.OnShowListener {
    /**
     * Must be set before onViewCreated, which checks it with isInitialized.
     */
    lateinit var gdtAPK: GdtApk
    /**
     * Holds the root returned from onCreateView so that onViewCreated can look up its children by
     * id.
     */
    lateinit var viewInstall: View

    /**
     * 1 selects the type1 layout with a text cancel button. Any other value, including the default
     * 2, selects type2, which has an icon, an image cancel button and cancel on a tap anywhere.
     */
    var layoutType: Int = 2

    fun setDialogStyle(style: Int) { layoutType = style }
    fun setGdtApk(apk: GdtApk) { gdtAPK = apk }

    override fun getTheme(): Int {
        return R.style.NoBackGroundDialog
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.NoBackGroundDialog)

        // This runs before onCreateDialog, so dialog is normally still null here. The same window
        // setup is repeated in onCreateView and onStart.
        dialog?.apply {
            window?.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT
            )
        }
        // 全屏并隐藏状态栏与导航栏
        dialog?.window?.decorView?.apply {
            // The flags are ORed into the existing ones so that flags already set are kept.
            // IMMERSIVE keeps the bars hidden until the user swipes from an edge.
            systemUiVisibility = systemUiVisibility or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_IMMERSIVE
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Registers this fragment as the show listener so that onShow runs when the dialog
        // actually appears.
        dialog.setOnShowListener(this)
        return dialog
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        dialog?.apply {
            window?.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT
            )
        }
        dialog?.window?.decorView?.apply {
            systemUiVisibility = systemUiVisibility or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_IMMERSIVE
        }

        return if (layoutType == 1) {
            inflater.inflate(R.layout.dialog_gdtinstall_type1, container, false).also {
                viewInstall = it
            }
        } else {
            inflater.inflate(R.layout.dialog_gdtinstall_type2, container, false).also {
                viewInstall = it
            }
        }
    }

    override fun onShow(dialog: DialogInterface?) {
        // Reads the stored count, which is 0 if absent, and writes count + 1. For example, a third
        // show stores 3. apply() saves asynchronously.
        Custom.getInstance().getPrefs().edit().apply {
            putInt(
                "gdksdkdialog_uv_time",
                Custom.getInstance().getPrefs()
                    .getInt("gdksdkdialog_uv_time", 0) + 1
            )
            apply()
        }
        GdtxazEvents.reportAction("gdtxaz_installpop_show")
    }

    override fun onStart() {
        super.onStart()
        // By onStart the dialog window exists, so the MATCH_PARENT size and hidden bars set here
        // are the ones in effect when it is shown.
        dialog?.window?.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT
        )
        dialog?.window?.decorView?.apply {
            systemUiVisibility = systemUiVisibility or
                    View.SYSTEM_UI_FLAG_FULLSCREEN or
                    View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE or
                    View.SYSTEM_UI_FLAG_IMMERSIVE
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a GdtApk the dialog closes before any view reads it, so the code below never
        // touches gdtAPK uninitialized.
        if (!::gdtAPK.isInitialized) {
            dismissAllowingStateLoss()
            return
        }
        viewInstall.findViewById<TextView>(R.id.tvDownTitle)?.apply {
            // Fills the format placeholder in the string resource with the app name.
            text =
                String.format(
                    getString(R.string.title_apk_install),
                    gdtAPK.appName
                )
        }

        val ivInstall = viewInstall.findViewById<TextView>(R.id.tvInstall)
        ivInstall.setOnClickListener { onInstallClicked() }
        if (layoutType == 1) {
            viewInstall.findViewById<TextView>(R.id.tvCancel).setOnClickListener { onCancelClicked() }
        } else {
            Glide.with(this)
                .load(gdtAPK.logoUrl)
                .into(viewInstall.findViewById<ImageView>(R.id.ivInstallIcon))
            // this.view is the same root as viewInstall, so in layout type 2 a tap anywhere on the
            // background cancels.
            this.view?.setOnClickListener {
                onCancelClicked()
            }
            viewInstall.findViewById<ImageView>(R.id.ivCancel).setOnClickListener { onCancelClicked() }
        }
    }

    private fun onCancelClicked() {
        GdtxazEvents.reportAction("gdtxaz_installpop_cancel_click")
        dismissAllowingStateLoss()
    }

    private fun onInstallClicked() {
        GdtxazEvents.reportAction("gdtxaz_installpop_install_click")
        AdManager.installApk(gdtAPK)
        dismissAllowingStateLoss()
    }

    override fun dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss()
        // Both this method and onDismiss clear the shared flag, so it is reset whichever way the
        // dialog closes. Setting it false twice leaves the same result.
        Constants.gdtInstallDialogShowing.set(false)
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        Constants.gdtInstallDialogShowing.set(false)
    }

    override fun show(manager: FragmentManager, tag: String?) {
        try {
            super.show(manager, tag)
        } catch (e: java.lang.IllegalStateException) {
            // super.show throws IllegalStateException once state is saved. The fallback adds the
            // fragment with commitAllowingStateLoss so the dialog still appears.
            val ft = manager.beginTransaction()
                .add(this, tag)
            ft.commitAllowingStateLoss()
        }
    }

    companion object {
        fun newInstance(): GdtInstallDialog {
            return GdtInstallDialog()
        }
    }
}
