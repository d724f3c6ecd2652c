/*
 * Hosts the app's main screen: a bottom navigation bar of up to five tab fragments built from the
 * view model's tab list, plus the start-up flow around it. onFirstLoad registers observers, builds
 * the tabs and fetches config. That config drives the user agreement dialog, and accepting it
 * leads to the permission check, the location lookup and onPermissionsReady. Tab changes run from
 * navListener into switchTab, which keeps fragments, tabPaths and currentTabIndex in step and
 * reports page changes to PageRouter. Push routes come from the launch intent, the sticky PUSHGO
 * event and the notification receiver's url, and are sent through the main service; dialogs are
 * queued in the "main" dialog pool.
 */
package com.rr.walk.component

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.core.view.forEachIndexed
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders

import ads.core.AdManager
import ads.core.AdSwitch
import ads.core.AdView as InsertAdView

import app.SystemNotifyReceiver

import com.alibaba.android.arouter.facade.annotation.Route
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.base.common.BaseApplication
import com.base.common.BaseFragment
import com.base.common.Custom
import com.base.common.TabFragment
import com.base.common.util.DialogPool
import com.google.android.material.bottomnavigation.BottomNavigationView
import com.jeremyliao.liveeventbus.LiveEventBus
import com.rr.walk.R
import com.rr.walk.data.NavTabEntity
import com.rr.walk.viewmodule.MainViewModel
import com.tencent.bugly.beta.Beta
import com.umeng.analytics.MobclickAgent
import com.weldeza.module.share.data.NewShareQrcodeEntity
import com.weldeza.module.walk.dialog.UnAgreeDialog
import com.weldeza.module.walk.dialog.UserAgreementDialog

import component.BackDialog
import component.GdtInstallDialog
import component.OnlyCustomerRenderDialog

import configs.Constants
import configs.getSp

import data.ProtectConfigEntity

import java.util.ArrayList
import java.util.LinkedHashMap
import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.android.synthetic.main.fragment_main.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

import lib.base.common.router.AdPresenter as Router
import lib.base.app.util.ActivityChecker
import lib.base.app.util.DialogPoolHolder
import lib.base.common.log.Logger as LogUtils
import app.support.WidgetPinner
import lib.kit.app.init.ActivityInitializer

import repository.SysNotifyRepository

import app.network.H5Urls
import routes.MainRoutes
import routes.dispatchRoute

import service.OnBottomNavigationSelected

import app.support.RingPlayer

import navigation.PageRouter


import listener.Refreshable
import listener.VisibilityAware

import utils.GdtInstallUtil
import utils.NormalAdDialogUtils
import utils.webview.getQueryParam as getUrlParam

/**
 * 名称 MainFragment
 * 描述 主fragment
 */
@Route(path = "/app/index")
class MainFragment : BaseFragment(), Handler.Callback {
    /**
     * Together with lastLocationTime this gates requestLocation; both are set only in the success
     * branch of the location listener.
     */
    private var hasLocated = false // 是否成功定位过
    private var lastLocationTime: Long = 0L // 上次定位成功时间

    /**
     * Scoped to the hosting activity, so anything else asking the same activity's provider gets
     * the same MainViewModel; activity!! throws if the first access happens while the fragment is
     * detached, and the first access is in onCreate via observeLaunchEvents.
     */
    private val viewModelLazy = lazy {
        ViewModelProviders.of(activity!!)[MainViewModel::class.java]
    }
    private val viewModel: MainViewModel
        get() = viewModelLazy.value

    /** 当前选中的 Tab 索引，-1 表示未选中 */
    private var currentTabIndex = -1

    /** 底部导航栏装载的fragments */
    private var fragments: MutableList<Fragment> = ArrayList()

    /** 底部导航栏下标和页面路由对应，查找fragment使用 */
    private var tabPaths: MutableMap<Int, String> = LinkedHashMap()

    /** 页面标签和资源id - 图标使用 */
    private val tabIcons = mapOf(
        "/module_walk/index" to R.drawable.skin_code_10000_src,
        "/module_news/index" to R.drawable.skin_code_10001_src,
        "/module_task/index" to R.drawable.skin_code_10002_src,
        "/module_task/h5tab" to R.drawable.skin_code_10003_src,
        "/module_task/active" to R.drawable.skin_code_10004_src,
        "/module_mine/index" to R.drawable.skin_code_10005_src,
        "/module_task/game" to R.drawable.skin_code_10006_src

    )

    /**
     * Menu item ids in tab order: addTab fills menuIds[n] for tab n, and initBottomNavigation
     * stops building tabs once fragments holds as many entries as this list, five.
     */
    private val menuIds = listOf(
        R.id.navigation_0,
        R.id.navigation_1,
        R.id.navigation_2,
        R.id.navigation_3,
        R.id.navigation_4
    )

    val logTag = "MainFragment"
    /**
     * Its callback is this fragment's handleMessage, and messages carry a push route in obj; the
     * Handler uses the Looper of the thread that constructs the fragment.
     */
    private var handler = Handler(this@MainFragment)
    var pushUrl = ""

    /** 游戏tab的下标，-1 表示没有 */
    var pendingTabIndex = -1

    // qid 变化后，下次切到走路tab时通知其刷新
    private val refreshFlag = AtomicBoolean(false)

    /**
     * True at most once per qid change: getAndSet clears the flag in the same step, so a second
     * walk-tab selection with no new change posts nothing.
     */
    private fun consumeRefreshFlag(): Boolean = refreshFlag.getAndSet(false)

    /**
     * 底部导航栏初始化
     */
    private fun initBottomNavigation() {
        // The observer can run again when navTabs changes; tabs already built are skipped by the
        // path check below, so new paths are appended after the existing ones rather than
        // rebuilding the bar.
        viewModel.navTabs.observe(this) {
            it?.forEachIndexed { index, item ->
                val paramsMap = router.parseParams(item.path)
                // The tab key is the path without its query, e.g. "/module_task/h5tab?url=..." is
                // stored as "/module_task/h5tab", while the params above still come from the full
                // path.
                val tabIndexPath = item.path.split("?")[0]
                // Tabs are numbered as built: a path that the router can't build (its module is not
                // in the app) is left out, as are paths already shown and tabs beyond the five menu ids.
                if (fragments.size >= menuIds.size || tabPaths.containsValue(tabIndexPath)) return@forEachIndexed
                // fragments.size is read before addTab appends, so it is the new tab's index; with
                // two tabs built, the next one goes to index 2 and menuIds[2].
                router.createFragment(tabIndexPath, paramsMap)?.let {
                    addTab(fragments.size, tabIndexPath, item, it)
                } ?: return@forEachIndexed

                // True only when the tab's url param has unpreload=1; a tab without a url param is
                // preloaded if its path matches below.
                val isNoPreload = paramsMap["url"]?.let {
                    getUrlParam(it as String, "unpreload") == "1"
                } ?: false

                // 任务类tab提前装载
                if ((item.path.startsWith("/module_task/index")
                            || item.path.startsWith("/module_task/active")
                            || item.path.startsWith("/module_task/h5tab")
                            || item.path.startsWith("/module_task/game")) && !isNoPreload
                ) {
                    // fragments.size - 1 is the tab addTab just appended, so pendingTabIndex
                    // points at the game tab, which the update_caige event later refreshes.
                    if (item.path.startsWith("/module_task/game")) {
                        pendingTabIndex = fragments.size - 1
                    }
                    // Adds this tab's fragment to main_pager before the user selects it, so it is
                    // created early; the next switchTab hides it along with every other added
                    // fragment that is not the target.
                    attachFragment(fragments.size - 1)
                }
            }
            // The listener is set before the first item is selected, so this selection goes
            // through navListener and switchTab(0) shows the first tab.
            bottom_navigation.setOnNavigationItemSelectedListener(navListener)
            bottom_navigation.selectedItemId = menuIds[0]
        }

        // A null tint list keeps the drawables' own colors instead of tinting them.
        bottom_navigation.itemIconTintList = null
        bottom_navigation.itemTextColor = resources.getColorStateList(R.color.skin_main_tab_color)
    }

    /**
     * Finds the position of the selected item in the menu and uses it as the tab index for
     * switchTab; returning true lets the bar mark the item as selected.
     */
    private val navListener =
        BottomNavigationView.OnNavigationItemSelectedListener { navigationItem: MenuItem ->
            RingPlayer.playButtonSound()
            val menu = bottom_navigation.menu
            menu.forEachIndexed { index, menuItem ->
                if (navigationItem.itemId == menuItem.itemId) {
                    switchTab(index)
                    // The walk tab (navigation_0) is told to refresh only when a qid change was
                    // recorded since it was last selected.
                    if (navigationItem.itemId == R.id.navigation_0 && consumeRefreshFlag()) {
                        LiveEventBus.get("key_myapplication_qid_change_only_walkfragment", Boolean::class.java)
                            .post(true)
                    }
                }
            }
            return@OnNavigationItemSelectedListener true
        }

    /**
     * Sets the menu slot for this index to the entity's name and icon and makes it visible, then
     * returns the result of appending to fragments. tabPaths and fragments grow together, so
     * tabPaths[n] names fragments[n].
     */
    private fun addTab(
        index: Int,
        indexPath: String,
        navTabEntity: NavTabEntity,
        it: Fragment
    ): Boolean {
        // Tab index is the position among the built tabs, below the five menu ids.
        tabPaths[index] = indexPath

        val item = bottom_navigation.menu.findItem(menuIds[index])
        item.title = navTabEntity.name
        // A path without an entry in tabIcons keeps the menu item's icon.
        tabIcons[indexPath]?.let { item.setIcon(it) }
        item.isVisible = true

        return fragments.add(it)
    }

    /**
     * True until the first onResume has run, so that resume does not report the current tab's page
     * to PageRouter.
     */
    private var skipNextResume = true


    /**
     * Checked in checkPermissions; only the location permission starts a location lookup when it
     * is granted.
     */
    private val requiredPermissions: Array<String> = arrayOf(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.READ_EXTERNAL_STORAGE,
        Manifest.permission.WRITE_EXTERNAL_STORAGE,
        Manifest.permission.READ_PHONE_STATE
    )

    /**
     * Rebuilt on each checkPermissions call; it holds the permissions asked for in the latest
     * request.
     */
    var missingPermissions: MutableList<String> = ArrayList()

    /**
     * Matched in onRequestPermissionsResult to pick out this fragment's own permission request.
     */
    private val requestCode = 200

    /**
     * Preloads one tab; positions at or past fragments.size are ignored. An already added fragment
     * gets an empty transaction. Otherwise a separate transaction removes it, committed ahead of
     * the one that adds it to main_pager.
     */
    private fun attachFragment(position: Int) {
        if (fragments.size > position) {
            val fragment = fragments[position]
            val fragmentTransaction = this.childFragmentManager.beginTransaction()
            if (!fragment.isAdded) {
                childFragmentManager.beginTransaction().remove(fragment).commitAllowingStateLoss()
                fragmentTransaction.add(R.id.main_pager, fragment)
            }
            fragmentTransaction.commitAllowingStateLoss()
        }
    }

    /**
     * observeLaunchEvents runs from here once per fragment instance, before the view exists; its
     * coroutine body runs later on the main thread.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        observeLaunchEvents()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_main, container, false)
    }

    /**
     * Removes the "main" dialog pool that this fragment queues its back, install and agreement
     * dialogs in.
     */
    override fun onDestroy() {
        super.onDestroy()
        DialogPoolHolder.removePool("main")
    }

    /**
     * onStop destroys adView as well, so an ad view created by showLhAd does not outlive the
     * visible screen.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        adView?.destroy()
    }


    /**
     * Passes the hidden state on to the current tab only; -1 means no tab has been shown yet, and
     * the other tabs keep the state switchTab gave them.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (fragments.size > currentTabIndex && currentTabIndex != -1) {
            val fragment = fragments[currentTabIndex]
            fragment.onHiddenChanged(hidden)
        }
    }


    /**
     * On leaving the screen, reports the current tab's page (when it is a TabFragment) and then
     * main_page as replaced, the reverse of what onResume and onVisible open.
     */
    override fun onPause() {
        super.onPause()

        val fragment = currentTabIndex.takeIf {
            it >= 0
        }?.let {
            fragments[it]
        }
        if (fragment is TabFragment) {
            PageRouter.replacePage(fragment.pageName())
        }
        PageRouter.replacePage("main_page")

    }

    /**
     * Whatever the user answered, onPermissionsReady runs for this request code, so loading does
     * not wait on a grant; the location lookup starts only when the first result is a grant.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == this.requestCode) {
            permissions.forEach { permission ->
                if (permission == Manifest.permission.ACCESS_FINE_LOCATION) {
                    if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) requestLocation()
                }
            }
            onPermissionsReady()
        }
    }

    /**
     * Each resume schedules the notification-route check and, with location granted, a location
     * request 30 s later; requestLocation skips itself when a fix succeeded in the last half hour,
     * so repeated resumes do not each start a lookup.
     */
    override fun onResume() {
        super.onResume()
        scheduleRouterPush()
        // From the second resume on, the current tab's page is reopened in PageRouter, matching
        // the replacePage in onPause.
        if (!skipNextResume) {
            val fragment = currentTabIndex.takeIf {
                it >= 0
            }?.let {
                fragments[it]
            }
            if (fragment is TabFragment) {
                PageRouter.openPage(fragment.pageName())
            }
        }
        skipNextResume = false

        //定位请求
        if (ContextCompat.checkSelfPermission(activity ?: throw NullPointerException(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            LogUtils.tag("AMapTag").d("onVisible定位开始")
            // The delay runs in GlobalScope, so it is not tied to this fragment's lifecycle; the
            // lookup itself is started back on Main.
            GlobalScope.launch {
                delay(30_000)
                GlobalScope.launch(Dispatchers.Main) {
                    requestLocation()
                }
            }
        }
    }

    // 处理通知栏点击留下的跳转地址，可带金币奖励参数
    private fun scheduleRouterPush() {
        // Runs one second after each resume, on Main. SystemNotifyReceiver.url holds the pending
        // route, and an empty value means there is nothing to do; the url is cleared at the end so
        // a route is handled once.
        GlobalScope.launch {
            delay(1000)

            GlobalScope.launch(Dispatchers.Main) {
                val schemaRely = SystemNotifyReceiver.url

                var schema = schemaRely

                // 没有待处理的跳转地址
                if (schema.isEmpty()) {
                    return@launch
                }

                val uriRely = Uri.parse(schema)

                val coinInt = uriRely.getQueryParameter("coin_int")
                val adtypeInt = uriRely.getQueryParameter("adtype_int")
                val notifyInt = uriRely.getQueryParameter("notify_id_int")
                val notifyShowInt = uriRely.getQueryParameter("notify_show_id_int")

                var rewardValue = 0
                var adtypeValue = 0
                var notifyIdValue = 0
                var notifyShowIdValue = 0

                // 判定是否携带奖励参数
                if (coinInt != null && adtypeInt != null) {
                    // Cuts the reward params and the separator before them, e.g.
                    // "/module_task/index?coin_int=50&adtype_int=2" becomes "/module_task/index";
                    // any params after coin_int are dropped along with them.
                    schema = schema.substring(0, schemaRely.indexOf("coin_int") - 1)

                    rewardValue = coinInt.toInt()
                    adtypeValue = adtypeInt.toInt()

                    notifyIdValue = notifyInt?.toInt() ?: 0
                    notifyShowIdValue = notifyShowInt?.toInt() ?: 0
                }

                try {
                    // Tab routes (paths ending in /index, or the task tab paths) go to the main
                    // service's selectTab so the bottom bar switches; other routes are opened as
                    // pages. In the example above, "/module_task/index" selects the task tab.
                    if (schema.endsWith("/index") ||
                        schema.contains("/module_task/active") ||
                        schema.contains("/module_task/game") ||
                        schema.contains("/module_task/h5tab")
                    ) {
                        Router.getService("/main/service")
                            .let {
                                (it as? OnBottomNavigationSelected)?.selectTab(schema)
                            }
                    } else {
                        Router.navigate(schema)
                    }

                    // A reward dialog is shown only when both the coin value and the ad type are
                    // positive.
                    if (rewardValue > 0 && adtypeValue > 0) {
                        // Maps the ad type to the value passed to showNormalAdDialog: 1 gives 0, 2
                        // gives 1, any other positive type gives 0, and 3 gives -1, which selects
                        // the video branch.
                        val coinDoubleAdSid = when (adtypeValue) {
                            1 -> 0
                            2 -> 1
                            3 -> -1
                            else -> 0
                        }
                        // For ad type 3 the video ad plays first, then the reward is requested
                        // with a third argument of 0; a positive amount returned is shown in a
                        // plain reward dialog.
                        if (coinDoubleAdSid == -1) {
                            NormalAdDialogUtils.videoAd(
                                this@MainFragment, main_pager, "app_notice_video"
                            ) {
                                SysNotifyRepository.requestNotifyReward(notifyIdValue, notifyShowIdValue, 0) {
                                    if (it != null && it > 0) {
                                        NormalAdDialogUtils.showNormalAdDialog(
                                            this@MainFragment, it, dialogAdName = "app_notice_dialog"
                                        )
                                    }
                                }
                            }
                        } else {
                            // For other types the coin dialog shows rewardValue with the
                            // double-coins button; its callback requests the notify reward and
                            // shows any positive amount returned.
                            NormalAdDialogUtils.showNormalAdDialog(
                                this@MainFragment,
                                rewardValue,
                                coinDoubleAdSid,
                                "",
                                "金币翻倍",
                                "app_notice_video",
                                "app_notice_dialog"
                            ) {
                                SysNotifyRepository.requestNotifyReward(notifyIdValue, notifyShowIdValue) {
                                    if (it != null && it > 0) {
                                        NormalAdDialogUtils.showNormalAdDialog(
                                            this@MainFragment, it, dialogAdName = "app_notice_dialog"
                                        )
                                    }
                                }
                            }
                        }

                    }
                } catch (e: Exception) {

                }
                // Reached also when routing threw, since that exception is caught above, so the
                // same notification route is not replayed on the next resume.
                SystemNotifyReceiver.url = ""
            }
        }
    }

    override fun onStop() {
        super.onStop()
        adView?.destroy()
    }

    /**
     * Time of the last press that showed the exit toast; it starts at 0, so the first press shows
     * the toast.
     */
    private var lastBackPressTime: Long = 0

    /**
     * Back-press handling: when the current tab's page is "ll_page", that tab's shouldLoadOnce
     * gives the result; otherwise handleBackPress runs, which always returns true.
     */
    override fun shouldLoadOnce(): Boolean {
        val fragment = currentTabIndex.takeIf {
            it >= 0
        }?.let {
            fragments[it]
        }
        if (fragment != null && fragment is TabFragment) {
            if (fragment.pageName() == "ll_page") {
                return fragment.shouldLoadOnce()
            }
        }
        return handleBackPress()
    }

    /**
     * Observers are registered before fetchProtectConfig and refreshShareCode are called, so their
     * results reach showUserAgreement and ShareTypeObserver.
     */
    override fun onFirstLoad() {
        super.onFirstLoad()
        // Bugly answers without its upgrade server (no network) with an NPE; the check is then skipped.
        runCatching { Beta.checkUpgrade(false, false) }
        // Initializer failures are ignored so that the rest of the first load still runs.
        try {
            ActivityInitializer.init(activity ?: throw NullPointerException())
        } catch (e: Exception) {
        }

        viewModel.protectConfigData.observe(this) {
            showUserAgreement(it)
        }


        // Sticky, so a qid change posted before this observer was registered still sets the flag.
        LiveEventBus.get("key_myapplication_qid_change", Boolean::class.java).observeSticky(this) {
            LogUtils.tag("qidChange").i("MainFragment qid changed  OperateManager.loadConfig()")
            refreshFlag.set(true)
        }

        //初始化底部tab
        initBottomNavigation()
        viewModel.fetchProtectConfig()
        viewModel.shareQrcodeState.observe(this, ShareTypeObserver)
        viewModel.refreshShareCode()

        // The sticky event carries the dialog style. The install dialog is queued only while the
        // activity is alive, no splash page is on top and the shared shown flag is false; the flag
        // is set before queuing, so later events queue nothing.
        LiveEventBus.get("update_gdtinstall", Int::class.java).observeSticky(this) { dialogStyle ->
            GdtInstallUtil.checkGdtApk(true) { gdtApk ->
                if (ActivityChecker.isAlive(activity)) {
                    if (Router.topFragment() !is SplashAdFragment && Router.topFragment() !is SplashFragment) {
                        val dialog = GdtInstallDialog.newInstance()
                        // 安装弹窗只弹一次
                        if (!Constants.getInstallDialogShown().get()) {
                            childFragmentManager.let {
                                Constants.getInstallDialogShown().set(true)
                                if (dialog.isAdded) {
                                    dialog.dismissAllowingStateLoss()
                                }
                                dialog.isCancelable = false
                                dialog.setDialogStyle(dialogStyle)
                                dialog.setGdtApk(gdtApk)
                                // Queued in the "main" pool under the key "install" with priority
                                // 101, using this fragment's child fragment manager.
                                DialogPoolHolder.getPool("main").cachePriorityDialog(
                                    DialogPool.PriorityDialog(dialog, "install", it, 101)
                                )
                            }
                        }
                    }
                }
            }
        }

        // On the first run the flag is cleared and the pin-widget request is shown whatever the
        // config says. Later runs prompt again only when the config has is_check == "1" and
        // WidgetPinner finds no widget.
        viewModel.widgetCheck.observe(this, Observer {
            // 第一次进入本app时，显示widget提示
            if (getSp(Custom.getContext()).getBoolean("first_widget_tips", true)) {
                val editor = getSp(Custom.getContext()).edit()
                editor.putBoolean("first_widget_tips", false)
                editor.apply()
                context?.let {
                    WidgetPinner.requestPinWidget(it)
                }
            } else if (it != null && it.is_check == "1") {
                // 按配置检查，未满足时再次提示
                if (!WidgetPinner.hasWidget(context)) {
                    context?.let {
                        WidgetPinner.requestPinWidget(it)
                    }
                }
            }

        })

        // Lets other screens trigger the same handling as a back press; the return value is
        // ignored.
        LiveEventBus.get("back_dialog", Boolean::class.java).observe(this) {
            handleBackPress()
        }

        // Refreshes the game tab recorded in initBottomNavigation, if there is one and it
        // implements Refreshable.
        LiveEventBus.get("update_caige", Boolean::class.java).observe(this) {
            if (pendingTabIndex != -1) {
                val child: Refreshable? = fragments[pendingTabIndex] as? Refreshable
                child?.refresh()
            }
        }
    }

    /**
     * The per-user stored time acts as a not-before time: the dialog may show once the current
     * time is past it. With no stored value, the default 0 lets it show.
     */
    private fun canShowBackDialog(): Boolean {
        val lastDialogTime = getSp(Custom.getContext()).getLong("onBackPress_" + Constants.getUserId(), 0L)
        return System.currentTimeMillis() > lastDialogTime
    }

    /**
     * The back dialog comes first when it is allowed. Otherwise a second press within 5000 ms
     * starts the home intent, so presses at t and t+3000 leave, while presses at t and t+6000 show
     * the toast twice.
     */
    private fun handleBackPress(): Boolean {
        if (canShowBackDialog()) {
            showBackDialog()
            return true
        }

        if (System.currentTimeMillis() - lastBackPressTime < 5000) {
            super.shouldLoadOnce()
            val intent = Intent(Intent.ACTION_MAIN)
            intent.addCategory(Intent.CATEGORY_HOME)
            startActivity(intent)
        } else {
            val toast = Toast.makeText(context, "再按一次退出程序", Toast.LENGTH_SHORT)
            toast.setGravity(Gravity.BOTTOM, 0, 300)
            toast.show()
            lastBackPressTime = System.currentTimeMillis()
        }

        return true
    }

    /**
     * A non-cancelable back dialog, queued in the "main" pool under the key "back" with priority
     * 1.
     */
    private fun showBackDialog() {
        childFragmentManager.let {
            val dialog = BackDialog.newInstance()
            dialog.isCancelable = false
            DialogPoolHolder.getPool("main").apply {
                cachePriorityDialog(
                    DialogPool.PriorityDialog(
                        dialog,
                        "back",
                        it,
                        1
                    )
                )
            }
        }
    }

    // 首页插屏
    private var adView: InsertAdView? = null


    /**
     * A singleton object, so it holds no reference to the fragment. The domain is written only for
     * type 2, so other types leave any earlier SHARE_DOMIN in place.
     */
    private object ShareTypeObserver : Observer<NewShareQrcodeEntity> {
        override fun onChanged(it: NewShareQrcodeEntity) {
            val type = it.switch
            val editor = getSp(Custom.getContext()).edit()
            editor.putInt("SHARE_TYPE", type)
            if (type == 2) {
                editor.putString("SHARE_DOMIN", it.data.domain)
            }
            editor.apply()
        }
    }

    /**
     * Runs after the permission step whether or not permissions were granted, and tells the view
     * model and the newcomer listeners that loading may go on.
     */
    private fun onPermissionsReady() {
        viewModel.loadAfterPermissions()
        onReadyHook()
        LiveEventBus.get("update_newcomer", Boolean::class.java).post(true)
    }

    private fun onReadyHook() {}


    /**
     * obj carries the route; a non-string obj becomes an empty route. While a splash page is on
     * top the same route is re-sent every second. Otherwise all pending messages are cleared
     * first, so retries queued in the meantime do not dispatch it twice.
     */
    override fun handleMessage(msg: Message?): Boolean {
        val obj = msg?.obj
        val targetUrl = if (obj is String) obj else ""
        val routerTop = Router.topFragment()

        // 开屏页还在时延迟再试
        if (routerTop is SplashAdFragment || routerTop is SplashFragment) {
            LogUtils.tag("MessageTag").d("SplashAdFragment")
            handler.sendMessageDelayed(handler.obtainMessage(666, targetUrl), 1000)
        } else {
            LogUtils.tag("MessageTag").d("pushJumpRouterByUrl")
            handler.removeCallbacksAndMessages(null)
            // "commercialization" starts the post-splash ad: showCommercialAd fetches its config,
            // and the afterSplashAdData observer in observeLaunchEvents shows the ad.
            if (targetUrl == "commercialization") {
                showCommercialAd()
            } else {
                //推送跳转逻辑
                Router.getService("/main/service")
                    .let {
                        (it as? OnBottomNavigationSelected)?.let {
                            dispatchRoute(it, targetUrl)
                        }
                    }
            }

            // Clears the launch intent's push extra and the stored push source and content so the
            // route is not handled again.
            activity?.intent?.removeExtra("push")
            Constants.setPushFrom("none")
            Constants.setPushContent("")
        }

        // Returning true marks every message as handled by this callback.
        return true
    }

    // 监听登录事件
    private object LoginEventObserver : Observer<Boolean> {
        /**
         * Resets the sticky login event to false before opening the login page, so a later sticky
         * replay does not open it again.
         */
        override fun onChanged(it: Boolean?) {
            if (it == true) {
                LiveEventBus.get("login", Boolean::class.java).post(false)
                Router.open("/module_mine/index/login")
            }
        }
    }

    /**
     * A class rather than an object because it needs the fragment to reach its handler. A
     * non-empty push extra becomes message 666, which handleMessage holds back while a splash page
     * is on top.
     */
    private class PushIntentObserver(private val fragment: MainFragment) : Observer<Intent?> {
        override fun onChanged(it: Intent?) {
            if (it != null) {
                GlobalScope.launch(Dispatchers.Main) {
                    val push = it.getStringExtra("push")
                    it.getIntExtra("shortCutId", -1)

                    if (!push.isNullOrEmpty()) {
                        fragment.handler.sendMessage(fragment.handler.obtainMessage(666, push))
                    }
                }
            }
        }
    }


    /**
     * Handles a push route in the launch intent, then after one second starts watching login
     * requests; it also registers the PUSHGO and post-splash ad observers.
     */
    private fun observeLaunchEvents() {
        GlobalScope.launch(Dispatchers.Main) {
            var push: String? = ""
            var shortCutId = -1
            activity?.intent?.let { intent ->
                push = intent.getStringExtra("push")
                intent.getIntExtra("shortCutId", -1).let {
                    shortCutId = it
                }
            }
            if (shortCutId != -1) {
                LogUtils.tag("ShortCutIdTag").d("shortCutId=$shortCutId")
            }

            // For a non-empty route the router is first popped back to the main root if another
            // page is on top, then the route is sent to the main service.
            push?.takeIf {
                it.isNotEmpty()
            }?.let { route ->
                if (Router.topFragment() != this@MainFragment) {
                    router.popTo(MainRoutes.root())
                }
                //推送跳转逻辑
                Router.getService("/main/service")
                    .let {
                        (it as? OnBottomNavigationSelected)?.let {
                            dispatchRoute(it, route)
                        }
                    }
                // The intent extra is removed only for path or http routes, while the push
                // Constants are reset for every route.
                if (route.startsWith("/") || route.startsWith("http")) {
                    activity?.intent?.removeExtra("push")
                }
                Constants.setPushFrom("none")
                Constants.setPushContent("")
            }
            // The login observer is registered only after this one-second delay.
            delay(1000)
            LiveEventBus.get("login", Boolean::class.java)
                .observeSticky(this@MainFragment, LoginEventObserver)
        }

        LiveEventBus.get("PUSHGO", Intent::class.java)
            .observeSticky(this@MainFragment, PushIntentObserver(this@MainFragment))

        // Null values are ignored. ad_type 1 uses the video slot, 3 the dialog slot and any other
        // type the default interstitial slot; showLhAd acts only on types 1, 2 and 3.
        viewModel.afterSplashAdData.observe(this) { it ?: return@observe
            LogUtils.tag(logTag).d("==================afterSplashAdConfigLiveData  observe  ")
            if (it.is_show == 1) {
                LogUtils.tag(logTag)
                    .d("==================afterSplashAdConfigLiveData  observe show===${it.ad_type} ")
                var ssp = "app_lh_chaping"
                when (it.ad_type) {
                    1 -> {
                        ssp = "app_lh_video"
                    }
                    3 -> {
                        ssp = "app_lh_dialog"
                    }
                }

                showLhAd(ssp, it.ad_type)
            }
        }
    }

    /**
     * Does nothing when the tab is already current. In one transaction it hides every added
     * fragment except the target, adds the target to main_pager if needed and shows it; PageRouter
     * and VisibilityAware are then told the old page is off and the new one on.
     */
    private fun switchTab(index: Int) {
        if (currentTabIndex == index) return


        try {
            val manager = this.childFragmentManager
            val fragmentTransaction = manager.beginTransaction()
            // An index past fragments throws here, before currentTabIndex changes; the exception
            // is caught below and the current tab stays as it was.
            val target = fragments[index]
            var oldTarget: Fragment? = null
            if (currentTabIndex >= 0) {
                oldTarget = fragments[currentTabIndex]
            }

            val needHide = ArrayList<Fragment>()
            fragments.forEach {
                if (it != target && it.isAdded) {
                    needHide.add(it)
                }
            }

            needHide.forEach {
                fragmentTransaction.hide(it)
            }

            currentTabIndex = index

            if (!target.isAdded) {
                // As in attachFragment, the removal is committed in its own transaction ahead of
                // the one that adds the target.
                childFragmentManager.beginTransaction().remove(target).commitAllowingStateLoss()
                fragmentTransaction.add(R.id.main_pager, target)
            }
            fragmentTransaction.show(target)
            fragmentTransaction.commitAllowingStateLoss()

            val oldFragment = oldTarget as? TabFragment
            oldFragment?.let {
                PageRouter.replacePage(oldFragment.pageName())
            }
            val newFragment = target as? TabFragment
            newFragment?.let {
                PageRouter.openPage(newFragment.pageName())
            }
            (oldTarget as? VisibilityAware)?.onVisibilityChanged(false)
            (target as? VisibilityAware)?.onVisibilityChanged(true)
        } catch (e: Exception) {
            e.toString()
        }

    }

    /**
     * While main is not visible, the agreement dialog's window is hidden, not dismissed, so
     * onVisible can show the same dialog again.
     */
    override fun onInvisible() {
        super.onInvisible()
        PageRouter.replacePage("main_page")
        if (userAgreementDialog.isAdded) {
            userAgreementDialog.dialog?.hide()
        }
    }

    override fun onVisible() {
        super.onVisible()
        PageRouter.openPage("main_page")
        if (userAgreementDialog.isAdded) {
            userAgreementDialog.dialog?.show()
        }
    }

    /**
     * Skips when a fix succeeded within the last 30 × 60,000 = 1,800,000 ms. Each call that passes
     * builds a new one-shot, high-accuracy client with address lookup.
     */
    private fun requestLocation() {
        // 半小时内定位成功过则不再定位
        if (hasLocated && (System.currentTimeMillis() - lastLocationTime) < 30 * 60_000) return
        val mLocationOption = AMapLocationClientOption()
        val mLocationClient =
            AMapLocationClient(BaseApplication.getInstance())
        mLocationOption.isNeedAddress = true
        mLocationOption.locationMode =
            AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
        mLocationOption.interval = 2000L
        mLocationOption.isOnceLocation = true
        mLocationClient.setLocationOption(mLocationOption)
        mLocationClient.startLocation()
        // On errorCode 0 the view model maps city and district to a code and name, saved as
        // "cityCode#cityName", and the coordinates are stored as "longitude,latitude"; listeners,
        // analytics, the city name and the widget are then updated and the half-hour gate is set.
        // Any other code only sends a failed-location event.
        mLocationClient.setLocationListener { amapLocation ->
            if (amapLocation != null) {
                if (amapLocation.errorCode == 0) {
                    val map =
                        viewModel.findCityMap(amapLocation.city, amapLocation.district)
                    val editor = getSp(Custom.getContext()).edit()
                    editor.putString(
                        "location_info",
                        map["cityCode"] + "#" + map["cityName"]
                    )
                    editor.apply()
                    Constants.setLocation("${amapLocation.longitude},${amapLocation.latitude}")
                    LiveEventBus.get("refresh_location_info", Boolean::class.java).post(true)
                    val d = HashMap<String, String>()
                    d["flag"] = "true"
                    MobclickAgent.onEvent(BaseApplication.getInstance(), "isLocation", d)
                    viewModel.setCityName(map["cityName"] ?: "")
                    //刷新桌面widget
                    activity?.let {
                        WidgetProvider.refresh(it)
                    }
                    hasLocated = true
                    lastLocationTime = System.currentTimeMillis()
                } else {
                    val d = HashMap<String, String>()
                    d["flag"] = "false"
                    MobclickAgent.onEvent(BaseApplication.getInstance(), "isLocation", d)
                }
            }
        }
    }


    /**
     * 聚合的广告,聚合的插屏
     */
    private fun showLhAd(ssp: String, adType: Int) {
        // Types 1 and 2: once the ad for ssp is loaded, an ad view is created over main_pager and
        // kept in adView so onStop and onDestroyView can destroy it. Type 3: a non-cancelable
        // dialog, skipped when AdSwitch has the slot disabled. Other types do nothing.
        when (adType) {
            1, 2 -> {
                AdManager.adLiveData(ssp).observe(this) {
                    if (it != null && it.isLoaded()) {
                        adView = AdManager.createAdView(it, main_pager)
                        adView?.onAdShown { }
                        adView?.onAdClosed { }
                    }
                }
            }
            3 -> {
                val dialog = OnlyCustomerRenderDialog.newInstance()

                if (!AdSwitch.isEnabled(ssp)) {
                    return
                }

                if (dialog.isAdded) {
                    dialog.dismissAllowingStateLoss()
                }
                dialog.setSspName(ssp)
                dialog.setOnCloseListener {
                    LogUtils.tag(logTag).d("=======dialog close callback ")
                    if (dialog.isAdded) {
                        dialog.dismissAllowingStateLoss()
                    }
                }
                dialog.isCancelable = false
                // Shown with the parent fragment manager, not the child one, under the tag
                // "onlyCustomerLh".
                fragmentManager?.let {
                    dialog.show(it, "onlyCustomerLh")
                }
            }
        }

    }

    private fun showCommercialAd() {
        LogUtils.tag(logTag).d("==================show lh ad ")
        viewModel.fetchAfterSplashAdConfig()
    }

    /**
     * One dialog instance for the fragment's lifetime; showUserAgreement sets it up again each
     * time, and onVisible and onInvisible show or hide its window while it is added.
     */
    private var userAgreementDialog: UserAgreementDialog = UserAgreementDialog.create()

    /**
     * Once "isShowedUserAgreement" is true the dialog is skipped and the permission check runs
     * directly.
     */
    private fun showUserAgreement(protectConfigEntity: ProtectConfigEntity?) {
        if (getSp(Custom.getContext()).getBoolean("isShowedUserAgreement", false)) {
            //用户已经同意，进行权限监测
            checkPermissions()
            return
        }

        try {
            if (userAgreementDialog.isAdded) {
                userAgreementDialog.dismissAllowingStateLoss()
            }

            // 配置中心是否配置申请权限时不允许关闭dialog
            if (protectConfigEntity != null) {
                // Close and back behaviour come from the protection config; with a null config the
                // dialog keeps its current settings.
                userAgreementDialog.closeAction = protectConfigEntity.protocol_dialog_close
                userAgreementDialog.clickBackAction = protectConfigEntity.is_close_protocal_dialog
            }

            // Callback codes: 1 opens the user agreement page, 2 the privacy page, 3 the disagree
            // dialog, whose check callback shows the agreement again, and 4 starts the permission
            // check. The agreement window is hidden first for every code.
            userAgreementDialog.dialogCallback = {
                userAgreementDialog.dialog?.hide()
                when (it) {
                    1 -> {
                        router.navigate("/module_mine/index/secrets", mapOf("url" to H5Urls.eulaUrl))
                    }

                    2 -> {
                        router.navigate("/module_mine/index/secrets", mapOf("url" to H5Urls.privacyUrl))
                    }

                    3 -> {
                        fragmentManager?.let {
                            val de = UnAgreeDialog.create()
                            de.checkCallback = {
                                userAgreementDialog.dialog?.show()
                            }
                            de.show(it, "unAgree")
                        }
                    }

                    4 -> {
                        checkPermissions()
                    }
                }
            }

            // Queued in the "main" pool under "agreementdialog" with the parent fragment manager;
            // failures anywhere in this setup are swallowed.
            fragmentManager?.let {
                DialogPoolHolder
                    .getPool("main")
                    .apply {
                        cachePriorityDialog(
                            DialogPool.PriorityDialog(
                                userAgreementDialog,
                                "agreementdialog",
                                it
                            )
                        )
                    }
            }
        } catch (e: Throwable) {
        }
    }

    /**
     * Collects the permissions not yet granted and starts the location lookup at once if location
     * is already granted. With none missing, onPermissionsReady runs now; otherwise it runs from
     * onRequestPermissionsResult. With no activity nothing is collected, which counts as all
     * granted.
     */
    private fun checkPermissions() {
        missingPermissions.clear()
        for (permission in requiredPermissions) {
            activity?.let {
                if (ContextCompat.checkSelfPermission(it, permission) != PackageManager.PERMISSION_GRANTED) {
                    missingPermissions.add(permission)
                } else {
                    if (permission == Manifest.permission.ACCESS_FINE_LOCATION) requestLocation()
                }
            }
        }

        if (missingPermissions.isEmpty()) {
            onPermissionsReady()
        } else {
            requestPermissions(missingPermissions.toTypedArray(), requestCode)
        }
    }

    /**
     * Walks tabPaths in insertion order; addTab inserts the keys 0, 1, 2 and so on in order, so
     * the counter equals the key. An unknown path falls back to the first tab's fragment, and no
     * tabs gives null.
     */
    fun findFragmentByPath(path: String): Fragment? {
        if (fragments.isEmpty()) return null

        var target = fragments[0]
        var index = 0
        for (entry in tabPaths) {
            if (entry.value == path) {
                target = fragments[index]
                break
            }
            index++
        }

        return target
    }

    /**
     * For a known path, pops back to the main root when another page is on top and selects the
     * matching menu item, which runs navListener and switchTab. An unknown path selects nothing
     * and returns the first tab's fragment.
     */
    fun selectTabByPath(path: String): Fragment? {
        if (fragments.isEmpty()) return null
        var target: Fragment? = fragments[0]
        tabPaths.forEach {
            if (it.value == path) {
                if (Router.topFragment() != this@MainFragment) {
                    Router.popTo(MainRoutes.root())
                }
                bottom_navigation?.selectedItemId = menuIds[it.key]
                target = fragments[it.key]
            }
        }

        return target
    }
}
