/*
 * Hosts four child screens under a bottom navigation bar and keeps one visible at a time, with
 * mSelectedIndex recording which one is shown. On first load it starts a delayed launch report
 * and, unless a stored flag says otherwise, queues a user-agreement dialog through a shared
 * priority queue. It also sends a report once per calendar day. The dialog follows this fragment's
 * visible and invisible callbacks, and a back-press hook either sends the app to the home screen
 * or shows a toast.
 */
package com.weldeza.gs.fragment

import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.core.content.edit
import androidx.fragment.app.Fragment

import com.alibaba.android.arouter.facade.annotation.Route
import lib.base.common.log.Logger
import com.base.common.BaseFragment
import com.base.common.Custom
import com.base.common.util.DialogPool
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.tencent.bugly.beta.Beta
import com.weldeza.gs.R
import com.weldeza.module.walk.dialog.UserAgreementDialog

import lib.base.app.util.DialogPoolHolder

import configs.prefs

import kotlinx.android.synthetic.main.gs_main_fragment.*

import app.network.H5Urls

import app.sdk.EventReporter

import app.support.ChannelProvider

import java.util.Calendar

import util.device.DeviceInfo

/**
 * Registered with ARouter under this path, so other modules can open it by route instead of by
 * class.
 */
@Route(path = "/rr_gs/gs_index")
class GSMainFragment : BaseFragment(), BottomNavigationView.OnNavigationItemSelectedListener {
    /**
     * Created once per fragment and reused, and its isAdded state decides whether onVisible and
     * onInvisible touch the dialog.
     */
    private var userAgreementDialog: UserAgreementDialog = UserAgreementDialog.create()
    /**
     * 用户隐私声明弹框
     */
    private fun showUserAgreementDialog() {
        val prefs = Custom.getInstance().prefs()
        val isShowedUserAgreement = prefs.getBoolean("isShowedUserAgreement", false)
        // The flag defaults to false, so the queueing step runs whenever the key is absent.
        if (isShowedUserAgreement) return
        try {
            val fm = this.fragmentManager
            if (fm != null) {
                // An instance that is still attached is dismissed first, so the same object is not
                // enqueued while already added.
                if (userAgreementDialog.isAdded) userAgreementDialog.dismissAllowingStateLoss()
                userAgreementDialog.agreed = true
                // A result of 1 opens the EULA page and 2 opens the privacy page on the same
                // route, each with its own url; any other result only hides the dialog.
                userAgreementDialog.dialogCallback = { result ->
                    userAgreementDialog.getDialog()?.hide()
                    when (result) {
                        1 -> router.navigate("/module_mine/index/secrets", mapOf("url" to H5Urls.eulaUrl))
                        2 -> router.navigate("/module_mine/index/secrets", mapOf("url" to H5Urls.privacyUrl))
                    }
                }
                // 优先级弹窗队列中入队
                val dialogQueue = DialogPoolHolder.get("main")
                // The dialog is queued in the "main" pool together with this fragment's manager
                // rather than shown directly.
                dialogQueue.enqueue(DialogPool.PriorityDialog(userAgreementDialog, TAG, fm))
            }
        } catch (t: Throwable) {
            // Any failure while setting up or enqueuing is logged and swallowed, so onFirstLoad
            // carries on.
            Logger.tag(TAG).e(t)
        }
    }

    companion object {
        private const val TAG = "ZyHealthFragment"

        fun createInstance(): GSMainFragment {
            return GSMainFragment()
        }
    }

    /**
     * The list order must match the tab ids: g_navigation_N maps to fragments[N] in both
     * selectBottomTab and onNavigationItemSelected.
     */
    val fragments = listOf<Fragment>(GSHealthFragment(), GSJZFragment(), GSRunFragment(), GSMineFragment())
    /**
     * Starts at 0 because onActivityCreated shows fragments[0] first.
     */
    var mSelectedIndex = 0

    /**
     * switch fragment
     * @param lastIndex last index
     * @param index new index
     */
    private fun switchFragment(lastIndex: Int, index: Int) {
        // Each fragment is added only once, so its state survives tab changes. For example, going
        // from 0 to 2 the first time hides fragment 0, then adds and shows fragment 2; going back
        // to 0 only hides 2 and shows 0.
        val trx = childFragmentManager.beginTransaction()
        trx.hide(fragments[lastIndex])
        if (!fragments[index].isAdded) {
            trx.add(R.id.hw_main_pager, fragments[index])
        }
        trx.show(fragments[index]).commitAllowingStateLoss()
    }

    override fun onVisible() {
        super.onVisible()
        if (userAgreementDialog.isAdded) {
            val dialog = userAgreementDialog.getDialog()
            dialog?.show()
        }
    }

    /**
     * Setting the selected item triggers onNavigationItemSelected, which does the switch;
     * positions outside 0..3 are ignored.
     */
    fun selectBottomTab(position: Int) {
        when (position) {
            0 -> hw_bottom_navigation.setSelectedItemId(R.id.g_navigation_0)
            1 -> hw_bottom_navigation.setSelectedItemId(R.id.g_navigation_1)
            2 -> hw_bottom_navigation.setSelectedItemId(R.id.g_navigation_2)
            3 -> hw_bottom_navigation.setSelectedItemId(R.id.g_navigation_3)
        }
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        Beta.checkUpgrade(false, false)

        // replace marks fragments[0] as added, so switchFragment never adds it again.
        childFragmentManager.beginTransaction()
                .replace(R.id.hw_main_pager, fragments[0])
                .show(fragments[0]).commit()
        hw_bottom_navigation
                .setOnNavigationItemSelectedListener(this)
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.gs_main_fragment, container, false)
    }

    /**
     * Reselecting the current tab returns true without starting a transaction, and unknown ids
     * return false, so the bar does not select them.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == R.id.g_navigation_0) {
            if (mSelectedIndex != 0) {
                switchFragment(mSelectedIndex, 0)
                mSelectedIndex = 0
            }
            return true
        }
        if (id == R.id.g_navigation_1) {
            if (mSelectedIndex != 1) {
                switchFragment(mSelectedIndex, 1)
                mSelectedIndex = 1
            }
            return true
        }
        if (id == R.id.g_navigation_2) {
            if (mSelectedIndex != 2) {
                switchFragment(mSelectedIndex, 2)
                mSelectedIndex = 2
            }
            return true
        }
        if (id == R.id.g_navigation_3) {
            if (mSelectedIndex != 3) {
                switchFragment(mSelectedIndex, 3)
                mSelectedIndex = 3
            }
            return true
        }
        return false
    }

    /**
     * 2 次点击退出程序
     * @return true 不处理
     */
    override fun shouldLoadOnce(): Boolean {
        // While the soft input is closing, the press only clears that flag and is consumed.
        if (isSoftInputClosing) {
            isSoftInputClosing = false
            return true
        }
        // When a click is not allowed, the base handling runs and the home intent moves the app to
        // the background; otherwise the toast shows 300 px above the bottom.
        if (!isClickAllowed()) {
            super.shouldLoadOnce()
            val intent = Intent(Intent.ACTION_MAIN)
            intent.addCategory(Intent.CATEGORY_HOME)
            startActivity(intent)
        } else {
            val toast = Toast.makeText(context, "\u518d\u6309\u4e00\u6b21\u9000\u51fa\u7a0b\u5e8f", Toast.LENGTH_SHORT)
            toast.setGravity(Gravity.BOTTOM, 0, 300)
            toast.show()
        }
        return true
    }

    override fun onFirstLoad() {
        super.onFirstLoad()
        // Fires the launch report 3000 ms later on this thread's looper.
        Handler().postDelayed(LaunchReportRunnable, 3000)
        showUserAgreementDialog()

        // 每天一次上报 SH
        val firstDay = Custom.getInstance().prefs().getBoolean("sh_first_day_" + Calendar.getInstance()[Calendar.DAY_OF_YEAR], true)
        if (firstDay) {
            EventReporter.reportSh(ChannelProvider.getChannel(activity!!), DeviceInfo.getMac())
            Custom.getInstance().prefs().edit { putBoolean("sh_first_day_" + Calendar.getInstance()[Calendar.DAY_OF_YEAR], false) }
        }
    }

    override fun onInvisible() {
        super.onInvisible()
        // The dialog is hidden rather than dismissed, so it stays added and onVisible can show it
        // again.
        if (userAgreementDialog.isAdded) {
            val dialog = userAgreementDialog.getDialog()
            dialog?.hide()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Declared as an object, so the posted runnable holds no reference to the fragment.
     */
    private object LaunchReportRunnable : Runnable {
        override fun run() {
            EventReporter.reportOn("o", listOf("2"))
        }
    }
}
