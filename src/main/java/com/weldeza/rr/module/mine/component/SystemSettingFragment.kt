/*
 * Runs a settings screen that reads and writes user preferences and shows account, contact and
 * cache details. initView builds everything once the layout exists. It takes a UserInfoViewModel
 * scoped to the host activity, which supplies the contact QQ text and user-info updates; those
 * updates switch the login button or close the page after logout. The push, vibrate and ring
 * switches mirror the prefs keys "push_open", "vibrate_open" and "ring_open". Taps on the version
 * row feed a counter that the contact row reads to drive DebugLog. Cache size is measured and
 * cleared off the main thread, and the label is updated on Main.
 */
package com.weldeza.rr.module.mine.component

import android.Manifest
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.ProgressBar
import android.widget.Switch
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.Toolbar
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import com.alibaba.android.arouter.facade.annotation.Route
import com.base.common.BaseActivity
import com.base.common.BaseFragment
import com.base.common.Custom
import com.tbruyelle.rxpermissions2.Permission
import com.tbruyelle.rxpermissions2.RxPermissions
import com.weldeza.rr.module.mine.R
import com.weldeza.rr.module.mine.viewmodel.UserInfoViewModel
import app.mine.support.CacheManager2
import configs.Constants
import configs.prefs
import debug.DebugLog
import app.network.H5Urls
import io.reactivex.rxkotlin.subscribeBy
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import lib.base.common.log.Logger

@Route(path = "/module_mine/index/setting")
class SystemSettingFragment : BaseFragment() {

    /**
     * Assigned in initView from the activity's ViewModel scope, so other fragments asking the same
     * activity get the same instance. It must not be read before initView runs, because an
     * unassigned lateinit property throws.
     */
    lateinit var viewModel: UserInfoViewModel

    /**
     * Counts taps on the app_version row and wraps back to 0 on the 21st tap, so it stays between
     * 0 and 20. The contact_us row acts only at 5 or more. For example, 5 taps and then contact
     * calls toggle with true, while 8 taps calls it with false; both reset the counter to 0.
     */
    private var clickCount: Int = 0

    //初始化缓存
    private fun initCache() {
        // The folder size is computed on a background dispatcher and the text is posted back on
        // Main. view?. is used because the fragment's view can be gone by the time the result
        // arrives.
        GlobalScope.launch {
            val cacheDir = BaseActivity.activity.cacheDir
            val cacheSize = CacheManager2.getFormattedFolderSize(cacheDir)
            GlobalScope.launch(Dispatchers.Main) {
                view?.findViewById<TextView>(R.id.number_cache)?.text = cacheSize
            }
        }
        // Clearing needs confirmation in a dialog. On confirm, the progress bar shows, the clear
        // runs in the background, and then the bar hides on Main.
        requireView().findViewById<ConstraintLayout>(R.id.clear_cache).setOnClickListener {
            AlertDialog.Builder(BaseActivity.activity).apply {
                setPositiveButton("确认") { _, _ ->
                    view?.findViewById<ProgressBar>(R.id.progressbar_loading)?.visibility =
                        View.VISIBLE
                    GlobalScope.launch {
                        CacheManager2.clearCache(BaseActivity.activity)
                        GlobalScope.launch(Dispatchers.Main) {
                            view?.findViewById<ProgressBar>(R.id.progressbar_loading)?.visibility =
                                View.GONE
                            // The label is set to a fixed "0.00 KB" after clearing rather than
                            // measuring the folder again.
                            view?.findViewById<TextView>(R.id.number_cache)?.text = "0.00 KB"
                            showMessage("缓存清理完成")
                        }
                    }
                }
                setNegativeButton("取消", null)
                setTitle("确定要删除所有缓存？")
                show()
            }
        }
    }

    //初始化登录
    private fun setupLoginButton() {
        // When needLogin() is true the button offers login/register, and when it is false it
        // offers logout. The user_info row below follows the same mapping.
        if (Constants.needLogin()) {
            //游客模式
            requireView().findViewById<TextView>(R.id.btn_login).apply {
                text = "登录/注册"
                setOnClickListener {
                    router.navigate("/module_mine/index/login")
                }
            }
        } else {
            //已登录
            requireView().findViewById<TextView>(R.id.btn_login).apply {
                text = "退出登录"
                setOnClickListener {
                    // Nothing on screen changes here. Any later change to the button or the page
                    // comes from the getUserInfoBus observer registered in initView.
                    viewModel.logout()
                }
            }
        }
    }

    private fun initView() {

        requireView().findViewById<TextView>(R.id.name_toolbar).apply {
            text = "设置"
        }
        requireView().findViewById<TextView>(R.id.app_version_name).apply {
            text = Constants.versionName()
        }

        // findViewById returns a platform type here, so ?.let attaches the back handler only when
        // a toolbar is found.
        requireView().findViewById<Toolbar>(R.id.toolbar)?.let {
            it.setNavigationOnClickListener {
                router.back()
            }
        }

        // A long press copies the text currently shown in qq_text, which the contact QQ observer
        // below fills in, with Constants.qqNumber() as the clip label. Returning false reports the
        // long press as not consumed.
        requireView().findViewById<TextView>(R.id.qq_text).setOnLongClickListener {
            //获取剪贴板管理器：
            val cm: ClipboardManager =
                BaseActivity.currentActivity()?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            // 创建普通字符型ClipData
            val mClipData: ClipData =
                ClipData.newPlainText(Constants.qqNumber(), requireView().findViewById<TextView>(R.id.qq_text).text)
            // 将ClipData内容放到系统剪贴板里。
            cm.setPrimaryClip(mClipData)
            showMessage("复制QQ号成功")
            false
        }

        // This assignment must come before the observers below and before setupLoginButton, whose
        // click handlers call viewModel.
        viewModel = ViewModelProviders.of(BaseActivity.activity).get(UserInfoViewModel::class.java)
        viewModel.fetchContractQQ()
        // The fetch is started first and the result arrives through the observed LiveData, which
        // is tied to this fragment's lifecycle.
        viewModel.observeContractQQ().observe(this@SystemSettingFragment, Observer {
            requireView().findViewById<TextView>(R.id.qq_text).text = it
        })
        viewModel.getUserInfoBus().observe(this, Observer {
            //仅在页面处于前台时处理
            if (this.lifecycle.currentState != Lifecycle.State.RESUMED) return@Observer
            // A non-zero member, or need_bind_phone set, counts as signed in and keeps the logout
            // button. Member 0 without need_bind_phone counts as signed out: a message is shown
            // (account deleted if isDelete), the page goes back, and "refreshFlags" is set to true
            // in prefs.
            if (it.member != 0 || it.need_bind_phone) {
                requireView().findViewById<TextView>(R.id.btn_login).apply {
                    text = "退出登录"
                    setOnClickListener {
                        viewModel.logout()
                    }
                }
            } else {
                if (it.isDelete) {
                    showMessage("账号已注销")
                } else {
                    showMessage("退出登录成功")
                }
                router.back()
                GlobalScope.launch {

                    prefs(Custom.getInstance()).edit()
                        .putBoolean("refreshFlags", true).apply()

                }
            }
        })

        // isChecked is set inside apply before the listener is attached, so loading the saved
        // state (default false) does not write it back.
        requireView().findViewById<Switch>(R.id.checkIn_notification_switch).apply {
            isChecked = prefs(Custom.getInstance()).getBoolean("push_open", false)
        }.setOnCheckedChangeListener(PushSwitchListener)

        // Enabling vibration first looks for a missing VIBRATE permission. If none is missing,
        // true is saved at once; otherwise the request result decides the saved value through
        // onPermissionResult. Disabling simply saves false. The default when nothing is saved is
        // true.
        requireView().findViewById<Switch>(R.id.vibrate_switch).apply {
            isChecked = prefs(Custom.getInstance()).getBoolean("vibrate_open", true)
        }.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                (activity as? FragmentActivity)?.let { fragmentActivity ->
                    val rxPermissions = RxPermissions(fragmentActivity)
                    val permissions: MutableList<String> = ArrayList()
                    arrayOf(Manifest.permission.VIBRATE).forEach {
                        if (!rxPermissions.isGranted(it)) {
                            permissions.add(it)
                        }
                    }
                    if (permissions.isEmpty()) {
                        Logger.tag("Permissions").info("requestPermission onSuccess")
                        Logger.e("requestPermission onSuccess")
                        prefs(Custom.getInstance()).edit()
                            .putBoolean("vibrate_open", true).apply()
                        return@setOnCheckedChangeListener
                    }
                    // buffer(permissions.size) collects one result per requested permission into a
                    // single list, so onPermissionResult sees all outcomes together. With only
                    // VIBRATE missing, that is a list of one.
                    rxPermissions.requestEach(*permissions.toTypedArray())
                        .buffer(permissions.size)
                        .subscribeBy(onError = {
                            Logger.tag("Permissions").d("requestPermission onError")
                        }, onNext = {
                            onPermissionResult(it)
                        })
                }
            } else {
                prefs(Custom.getInstance()).edit()
                    .putBoolean("vibrate_open", false).apply()
            }
        }

        // Same pattern as the push switch: the saved value (default true) is loaded before
        // RingSwitchListener is attached.
        requireView().findViewById<Switch>(R.id.ring_switch).apply {
            isChecked = prefs(Custom.getInstance()).getBoolean("ring_open", true)
        }.setOnCheckedChangeListener(RingSwitchListener)



        // Uses the same needLogin() check as setupLoginButton, sending guests to login and
        // signed-in users to their center.
        requireView().findViewById<ConstraintLayout>(R.id.user_info).setOnClickListener {
            if (Constants.needLogin()){
                router.navigate("/module_mine/index/login")
            } else {
                router.navigate("/module_mine/index/mycenter")
            }
        }

        requireView().findViewById<ConstraintLayout>(R.id.about_us).setOnClickListener {
            router.navigate("/module_mine/index/about")
        }

        requireView().findViewById<ConstraintLayout>(R.id.frequently).setOnClickListener {
            router.navigate("/module_task/page", mapOf("url" to H5Urls.frequentlyUrl))
        }

        // Only visibility changes, so the click listener set above stays attached to the hidden
        // row.
        if (Constants.isFrequentlyHidden()){
            requireView().findViewById<ConstraintLayout>(R.id.frequently).visibility = View.GONE
        }

        requireView().findViewById<ConstraintLayout>(R.id.app_version).setOnClickListener {
            clickCount++
            if (clickCount >= 21) {
                clickCount = 0
            }
        }

        requireView().findViewById<ConstraintLayout>(R.id.contact_us).setOnClickListener {
            if (clickCount >= 5) {
                DebugLog.run {
                    toggle(it.context, clickCount == 5)
                    showInfo(it.context)
                }
                clickCount = 0
            }
        }

        setupLoginButton()

        initCache()
    }

    /**
     * The first permission that is not granted decides the outcome. Both the rationale case and
     * the never-ask case save "vibrate_open" as false and return; they differ only in what is
     * logged. True is saved only when every entry is granted, and an empty list also reaches that
     * path.
     */
    private fun onPermissionResult(list: List<Permission>) {
        list.forEach {
            if (!it.granted) {
                if (it.shouldShowRequestPermissionRationale) {
                    listOf(it.name).forEach { permission: String ->
                        Logger.e("requestPermission onFailure$permission")
                        prefs(Custom.getInstance()).edit()
                            .putBoolean("vibrate_open", false).apply()
                    }
                    Logger.tag("Permissions").d("requestPermission onFailure")
                    return
                }
                listOf(it.name).forEach { permission: String ->
                    Logger.e("requestPermission onFailureWithNeverAsk$permission")
                    prefs(Custom.getInstance()).edit()
                        .putBoolean("vibrate_open", false).apply()
                }
                Logger.tag("Permissions").d("requestPermission onFailureWithNeverAsk")
                return
            }
        }
        Logger.e("requestPermission onSuccess")
        prefs(Custom.getInstance()).edit().putBoolean("vibrate_open", true).apply()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_system_setting, container, false)
    }

    /**
     * initView relies on requireView, so it must run only after onCreateView has returned the
     * inflated layout.
     */
    override fun onFirstLoad() {
        super.onFirstLoad()

        initView()


    }

    /**
     * Holds no state, so one shared object can serve the switch. Both branches amount to saving
     * isChecked under "ring_open".
     */
    private object RingSwitchListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
            if (isChecked) {
                prefs(Custom.getInstance()).edit().putBoolean("ring_open", true).apply()
            } else {
                prefs(Custom.getInstance()).edit().putBoolean("ring_open", false).apply()
            }
        }
    }

    /**
     * Holds no state. Both branches amount to saving isChecked under "push_open", the key the push
     * switch reads when initView builds the screen.
     */
    private object PushSwitchListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {
            if (isChecked) {
                prefs(Custom.getInstance()).edit().putBoolean("push_open", true).apply()

            } else {
                prefs(Custom.getInstance()).edit().putBoolean("push_open", false).apply()

            }
        }
    }
}
