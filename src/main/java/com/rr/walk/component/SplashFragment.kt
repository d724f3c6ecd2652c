/*
 * Runs the startup splash screen, which makes sure a device id and a login token exist before it
 * chooses the next screen. initView loads city data and gets a udi, creating one if needed.
 * jumpToHome then updates the device record, preloads ads and gets a token, either by a tourist
 * login or by waiting on tokenState, before calling startInit. startInit requests the daily init
 * step and wires the observers: the huaWeiState result fetches shortcuts and nav tabs, and the
 * arrival of navTabs drives navigateNext.
 */
package com.rr.walk.component

import android.content.Context
import android.content.Intent
import android.content.pm.ShortcutInfo
import android.content.pm.ShortcutManager
import android.graphics.Bitmap
import android.graphics.drawable.Icon
import android.os.Build
import android.os.Bundle
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.annotation.RequiresApi
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import ads.core.AdManager
import ads.core.AdSwitch
import app.SystemNotifyReceiver
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.base.common.BaseActivity
import com.base.common.BaseApplication
import com.base.common.BaseFragment
import com.base.common.Custom
import com.base.common.router.Animations
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.SimpleTarget
import com.bumptech.glide.request.transition.Transition
import com.jeremyliao.liveeventbus.LiveEventBus
import com.rr.walk.MainActivity
import com.rr.walk.R
import com.rr.walk.data.HwStateEntity
import com.rr.walk.data.NavTabEntity
import com.rr.walk.data.ShortCutEntity
import com.rr.walk.viewmodule.MainViewModel
import com.umeng.analytics.MobclickAgent
import configs.Constants
import configs.configPreferences
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import lib.base.common.router.AdPresenter
import lib.base.common.log.Logger
import app.http.cache.MainThreadExecutor
import navigation.PageRouter
import service.IMineService
import app.network.ActivityProvider
import app.network.TokenStore
import stockx.device.DeviceRepository

@Route(path = "/app/splash")
class SplashFragment : BaseFragment() {

    /**
     * Filled from the route argument of the same name by the generated injector; true means the
     * splash was reopened on a hot start, which changes how navigateNext leaves the screen.
     */
    @JvmField
    @Autowired
    var isHotstartBack: Boolean = false

    /**
     * Scoped to this fragment, so tokenState and shortCutList belong to the splash only.
     */
    private val mainViewModel: MainViewModel by lazy {
        ViewModelProviders.of(this).get(MainViewModel::class.java)
    }
    /**
     * Scoped to the host activity, so huaWeiState and navTabs are shared with that activity's
     * other users; activity!! throws if this is first read while the fragment is detached.
     */
    private val activityViewModel: MainViewModel by lazy {
        ViewModelProviders.of(activity!!).get(MainViewModel::class.java)
    }
    /**
     * Brings work back to the main thread from the coroutine that runs the tourist login on
     * Dispatchers.IO.
     */
    private val executor by lazy { MainThreadExecutor() }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        applyImmersionBar(true)
    }

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_splash, container, false)
    }

    /**
     * Drops the tokenState and navTabs observers so that a late value cannot start init or
     * navigate after the view is gone, then ends the page tracking begun in onFirstLoad.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        mainViewModel.tokenState.removeObservers(this)
        activityViewModel.navTabs.removeObservers(this)
        PageRouter.pageEnd("startup_home_page")
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd("SplashFragment")
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onPageStart("SplashFragment")
    }

    /**
     * Starts the whole startup flow once, on first load, and not on every resume.
     */
    override fun onFirstLoad() {
        super.onFirstLoad()
        initView()
        PageRouter.pageStart("startup_home_page")
    }

    /**
     * Publishes the entries as launcher shortcuts, or clears the existing dynamic ones in
     * restricted mode; does nothing below API 25 or when there is no top activity.
     */
    private fun createShortcuts(shortcutslist: List<ShortCutEntity>) {
        // Shortcuts are supported on API 25 and higher
        if (Build.VERSION.SDK_INT >= 25) {
            val context = BaseActivity.topActivity() ?: return

            val shortcutManager = context.getSystemService(ShortcutManager::class.java)
            if (!Constants.isRestrictedMode()) {
                addDynamicShortcuts(shortcutslist, shortcutManager)

            } else {
                shortcutManager.removeAllDynamicShortcuts()
            }
        }
    }

    /**
     * Without a context it returns at once and nothing is fetched or observed. huaWeiState is
     * observed after the fetch starts; LiveData still gives a new active observer its latest
     * value.
     */
    private fun observeData(context: Context?) {
        context ?: return

        mainViewModel.shortCutList.observe(this, Observer { shortcutslist ->
            createShortcuts(shortcutslist)
        })
        activityViewModel.fetchHuaWeiState()

        activityViewModel.huaWeiState.observe(this, Observer<HwStateEntity> {
            mainViewModel.fetchShortCuts()
            Logger.DebugLog.tag("qidChanged").info("SplashFragment getNavTabs")
            activityViewModel.fetchNavTabs()
        })
    }

    /**
     * Reached only after a token exists, either from the tourist login path or from a tokenState
     * emission.
     */
    private fun startInit() {
        Logger.DebugLog.tag("AboutStep").debug("init step http request")
        requestInitStep()
        observeData(context)
    }

    /**
     * Keeps at most four entries and loads each icon as a bitmap with Glide; the shortcuts are
     * built in the Glide callbacks, not here.
     */
    @RequiresApi(Build.VERSION_CODES.N_MR1)
    private fun addDynamicShortcuts(
            shortcutslist: List<ShortCutEntity>,
            shortcutManager: ShortcutManager,
    ) {
        val shortcutsList = mutableListOf<ShortcutInfo>()
        //最多四个
        val limitCount = Math.min(4, shortcutslist.size)
        // One counter is shared by every ShortcutIconTarget; it starts at the number of shortcuts
        // to build and is decremented as each load is started.
        val count = Ref.IntRef()
        count.element = limitCount
        // Highest sort comes first. For example, six entries with sort values 1 to 6 keep those
        // with 6, 5, 4 and 3.
        shortcutslist.sortedWith(ShortcutSortComparator()).take(limitCount).forEachIndexed { _, entity ->
            count.element--
            Glide.with(BaseApplication.app2).asBitmap().load(entity.icon_url).into(
                    ShortcutIconTarget(entity, count, shortcutsList, shortcutManager)
            )
        }
    }

    /**
     * Turns one loaded bitmap into a ShortcutInfo and appends it to the shared list, passing the
     * list to ShortcutManager when the shared counter reads 0; any exception while building is
     * swallowed.
     */
    class ShortcutIconTarget(
            private val entity: ShortCutEntity,
            private val count: Ref.IntRef,
            private val list: MutableList<ShortcutInfo>,
            private val manager: ShortcutManager,
    ) :
            SimpleTarget<Bitmap>() {
        override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
            // Called when the Bitmap is ready
            try {
                // The shortcut id is "shortcut" followed by the entity id, so entries with the
                // same id map to the same shortcut.
                val shortcutIntent = ShortcutInfo.Builder(BaseApplication.app2, "shortcut${entity.id}")
                        .setLongLabel(entity.text)
                        .setShortLabel(entity.text)
                        .setIcon(Icon.createWithBitmap(resource))
                // Tapping the shortcut opens MainActivity with the shortcut id and its target url
                // passed in the "push" extra.
                val intent = Intent(BaseApplication.app2, MainActivity::class.java).apply {
                    action = Intent.ACTION_VIEW
                    putExtra("shortCutId", entity.id)
                    putExtra("push", entity.target_url)
                }
                shortcutIntent.setIntent(intent)
                val info = shortcutIntent.build()
                list.add(info)
                if (count.element == 0) {
                    manager.setDynamicShortcuts(list)
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * The arguments are reversed, so this sorts in descending order. compare(3, 7) becomes
     * compareValues(7, 3), which is positive, so 7 goes first. A null sort counts as smallest, so
     * such entries end up last.
     */
    class ShortcutSortComparator : Comparator<ShortCutEntity> {
        override fun compare(oo1: ShortCutEntity?, oo2: ShortCutEntity?): Int {
            return compareValues(oo2?.sort, oo1?.sort)
        }
    }

    /**
     * Calls syncRepository at most once per calendar day, keyed on the stored "InitStepSaveTime";
     * the default of 0 means no time was ever stored.
     */
    private fun requestInitStep() {
        val saveTime = Custom.application().configPreferences().getLong("InitStepSaveTime", 0L)
        if (saveTime == 0L || !DateUtils.isToday(saveTime)) {
            //每天请求一次 init/step
            mainViewModel.syncRepository()
        } else {
            Logger.DebugLog.tag("AboutStep").debug("init step has requested")
        }
    }

    /**
     * Shows the cloud-controlled icon and text when that mode is on, then needs a non-empty udi
     * before jumpToHome; if udi creation still leaves it empty, only a toast is shown.
     */
    private fun initView() {
        if (Constants.isCloudControlled()) {
            requireView().findViewById<ImageView>(R.id.ivIcon).setImageResource(R.drawable.store_icon_launcher)
            requireView().findViewById<TextView>(R.id.tvSplashDesc).setText(R.string.splash_yunkong_msg)
        }

        mainViewModel.initCityData()

        if (Constants.udi().isNotEmpty()) {
            jumpToHome()
        } else {
            //获取udi
            DeviceRepository.createUdi(object : DeviceRepository.UdiCallback {
                override fun onCreated() {
                    Logger.DebugLog.tag("createUDI").debug("udi = ${Constants.udi()}")
                    // Launched on Main so that syncDevice, jumpToHome and the toast run on the
                    // main thread.
                    GlobalScope.launch(Dispatchers.Main) {
                        DeviceRepository.syncDevice()
                        if (Constants.udi().isNotEmpty()) {
                            jumpToHome()
                        } else {
                            showToast("初始化设备信息失败，请稍后再试！")
                        }
                    }
                }
            })
        }

    }

    /**
     * If the device update reports a non-empty qid with update true, it refreshes the ad switches
     * and posts a qid-change event. The navTabs observer registered at the end makes the final
     * navigation call.
     */
    private fun jumpToHome() {
        DeviceRepository.updateDevice(object : DeviceRepository.DeviceListener {
            override fun onResult(update: Boolean, data: Map<String, String>) {
                val msg = data.get("qid")
                Logger.DebugLog.tag("DeviceTag").debug("result= $data,update=$update}")
                if (!msg.isNullOrEmpty() && update) {
                    GlobalScope.launch { AdSwitch.refresh() }
                    LiveEventBus.get("key_myapplication_qid_change", Boolean::class.java)
                            .post(true)
                }
            }
        })

        AdPresenter.preload("/mine/service")
        AdManager.init()
        AdSwitch.preload("app_kaiping2")

        val token = TokenStore.token(BaseApplication.app2)
        if (token.isEmpty()) {
            // The tourist login runs on IO. Both outcomes go back through executor because
            // startInit and showToast touch the fragment and the UI.
            GlobalScope.launch(Dispatchers.IO) {
                if ((AdPresenter.navigation("/mine/service") as IMineService).loginAsTourist()) {
                    executor.execute {
                        startInit()
                    }
                } else {
                    executor.execute {
                        showToast("初始化用户信息失败，请稍后再试！")
                    }
                }
            }

        } else {
            // Every emission, whatever its value, calls startInit, so a second emission repeats
            // the init step and re-registers the observers.
            mainViewModel.tokenState.observe(this, Observer<Boolean> {
                startInit()
            })
            mainViewModel.triggerTokenFetch()
        }
        // Because navTabs is activity-scoped, a value that is already there is delivered as soon
        // as this observer becomes active, and navigation then happens without a fresh fetch.
        activityViewModel.navTabs.observe(this, Observer<List<NavTabEntity>?> {
            val push = SystemNotifyReceiver.pendingPath
            navigateNext(push)
        })
    }

    /**
     * Restricted mode or a pending push path skips the splash ad. On a hot start the splash pops
     * back, and otherwise reopens splashAd with isHotstartBack=true. On a cold start it goes to
     * the main path, or otherwise to splashAd.
     */
    private fun navigateNext(push: String) {
        if (isHotstartBack) {
            //相当于由热启动出来的闪屏页
            if (Constants.isRestrictedMode() || push.isNotEmpty()) {
                router.back()
                applyImmersionBar(false)
            } else {
                router.back()
                //跳转开屏广告页
                router.navigate("/app/splashAd", mapOf<String, Any?>(Pair("isHotstartBack", true)), Animations.DEFAULT, false)
                Logger.DebugLog.tag("HotStartTag").debug("isnot HW_STATE")

            }
        } else {
            //全新启动
            if (Constants.isRestrictedMode() || push.isNotEmpty()) {
                router.start(ActivityProvider.mainPath())
                applyImmersionBar(false)
            } else {
                router.start("/app/splashAd")
            }
        }
    }


}
