/*
 * Shows a dialog-style install prompt, opened through ARouter, for the APK that GdtInstallUtil
 * currently holds. onCreate reads dialog_style, picks one of two layouts, then binds the title,
 * the install button and the cancel controls to that APK. Install reports a click event, hands the
 * APK to AdManager.install and closes. Every cancel control reports a cancel event and closes.
 * After binding it raises a stored show counter and reports a show event.
 */
package app

import app.analytics.GdtxazEvents
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.edit
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import com.base.common.Custom
import com.weldeza.setting.R
import configs.sharedPrefs
import com.bumptech.glide.Glide
import ads.core.AdManager
import utils.GdtInstallUtil

/**
 * Desc:广点通安装App弹窗
 */
@Route(path = "/module_setting/gdtinstall")
class GdtInstallActivity : AppCompatActivity() {
    /**
     * ARouter's inject fills this from the route's extras. A value of 1 selects the type1 layout
     * and any other value selects type2.
     */
    @Autowired
    @JvmField
    var dialog_style: Int = 0 //1、类型1，2、类型2

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must run before setContentView, because the layout choice reads dialog_style.
        ARouter.getInstance().inject(this)
        setContentView(if (dialog_style == 1) R.layout.dialog_gdtinstall_type1 else R.layout.dialog_gdtinstall_type2)
        val data = GdtInstallUtil.instance.getApk()
        // With no APK the layout stays unbound, and the show counter and show event below are
        // skipped.
        data ?: return
        val tvDownTitle = findViewById<TextView>(R.id.tvDownTitle)
        // The ?. lets a layout without tvDownTitle skip the title without failing.
        tvDownTitle?.text = String.format(getString(R.string.title_apk_install), data.appName)
        findViewById<TextView>(R.id.tvInstall).setOnClickListener {
            GdtxazEvents.reportAction("gdtxaz_installpop_install_click")
            AdManager.install(data)
            finish()
        }
        // Type1 has only a text cancel button. Type2 also loads the app logo, and both its operate
        // area and close icon cancel.
        if (dialog_style == 1) {
            findViewById<TextView>(R.id.tvCancel).setOnClickListener { onCancelClick() }
        } else {
            Glide.with(this).load(data.logoUrl).into(findViewById<ImageView>(R.id.ivInstallIcon))
            findViewById<ConstraintLayout>(R.id.clOperateAd).setOnClickListener { onCancelClick() }
            findViewById<ImageView>(R.id.ivCancel).setOnClickListener { onCancelClick() }
        }
        // This is a read-then-write increment of the stored count, so a stored 2 becomes 3; edit
        // applies it without blocking.
        sharedPrefs(Custom.instance).edit {
            putInt("gdksdkdialog_uv_time", sharedPrefs(Custom.instance).getInt("gdksdkdialog_uv_time", 0) + 1)
        }
        GdtxazEvents.reportAction("gdtxaz_installpop_show")
    }

    /**
     * All cancel controls share this handler, so they report the same event.
     */
    private fun onCancelClick() {
        GdtxazEvents.reportAction("gdtxaz_installpop_cancel_click")
        finish()
    }
}
