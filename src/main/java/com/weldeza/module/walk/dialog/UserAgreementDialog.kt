/*
 * Non-cancelable agreement dialog whose buttons either save the "isShowedUserAgreement" flag to
 * preferences and close, or report the tap to dialogCallback. Every close through
 * dismissAllowingStateLoss also reports code 4. agreed, closeAction and clickBackAction must be
 * set before initView runs, because they decide which listeners get attached.
 */
package com.weldeza.module.walk.dialog

import android.content.Intent
import android.view.View
import android.widget.TextView
import com.base.common.BaseDialogFragment
import com.base.common.Custom
import com.weldeza.module.walk.R
import configs.getPreferences

/**
 * 用户协议
 */
class UserAgreementDialog : BaseDialogFragment() {

    companion object {
        fun create(): UserAgreementDialog {
            return UserAgreementDialog()
        }
    }

    private val tag = "ShoesTipsDialog"
    var agreed = false

    /**
     * 1：用户协议；2：隐私政策；3：用户操作 4：取消
     */
    var dialogCallback: (type: Int) -> Unit = {}
    /**
     * With 1, the decline button saves the flag and closes; with any other value it reports code 3
     * and the dialog stays open.
     */
    var closeAction = 1
    /**
     * With 1, a tap anywhere on the root view saves the flag and closes; this only applies while
     * agreed is false.
     */
    var clickBackAction = 1

    private fun saveAgreementAndDismiss() {
        //已经同意过用户协议了
        val editor = getPreferences(Custom.getLazyInstance()).edit()
        editor.putBoolean("isShowedUserAgreement", true)
        editor.apply()

        dismissAllowingStateLoss()
    }


    /**
     * Overridden so that each close path, including saveAgreementAndDismiss, ends by reporting
     * code 4.
     */
    override fun dismissAllowingStateLoss() {
        super.dismissAllowingStateLoss()
        dialogCallback(4)
    }

    override fun getLayoutId(): Int {
        return R.layout.dialog_user_agreement
    }

    override fun initView(view: View) {

        setCancelable(false)

        // When agreed is true, declining only sends the user to the home screen and leaves the
        // dialog open.
        if (agreed) {
            view.findViewById<TextView>(R.id.tv_not_agree).setOnClickListener {
                val intent = Intent(Intent.ACTION_MAIN)
                intent.addCategory(Intent.CATEGORY_HOME)
                startActivity(intent)
            }
        } else {
            view.findViewById<TextView>(R.id.tv_not_agree).setOnClickListener {
                if (1 == closeAction) {
                    saveAgreementAndDismiss()
                } else {
                    dialogCallback(3)
                }
            }
            if (1 == clickBackAction) {
                view.setOnClickListener { saveAgreementAndDismiss() }
            }

        }

        view.findViewById<TextView>(R.id.tv_agree).setOnClickListener {
            saveAgreementAndDismiss()
        }

        view.findViewById<TextView>(R.id.tv_user_agreement).setOnClickListener {
            dialogCallback(1)
        }

        view.findViewById<TextView>(R.id.tv_privacy_policy).setOnClickListener {
            dialogCallback(2)
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
