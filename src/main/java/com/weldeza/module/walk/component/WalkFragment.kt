/*
 * Shows today's step count from a bound step-counting service, turns steps into coins through
 * WalkViewModel, and shows floating coin bubbles, video-rewarded red packets, activity lists, a
 * rank pager and weather. onFirstLoad wires everything together. It creates the view model,
 * restores today's saved steps from shared preferences in initStep, starts and binds
 * TodayStepService, and registers LiveData observers that redraw views or queue dialogs in the
 * "main" DialogPool. Step callbacks only store mCurrentStep and post StepRefreshTask to the step
 * text view. That task runs onStepServiceNotify on the main thread, which recomputes mStepSum,
 * saves it and uploads it. Looping animators are collected in btnAnimatorList and are paused,
 * resumed or cancelled as visibility and lifecycle change; the timer and the service binding are
 * released in onDestroy.
 */
package com.weldeza.module.walk.component

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.graphics.Rect
import android.os.Build
import android.os.Bundle
import android.os.IBinder
import android.os.RemoteException
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.core.content.edit
import androidx.core.view.forEach
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import ads.core.AdManager as VideoAdManager
import ads.core.AdManager as VideoAdState
import app.network.H5Urls
import app.sdk.EventReporter
import app.support.RingPlayer
import com.alibaba.android.arouter.facade.annotation.Route
import com.base.common.BaseActivity
import com.base.common.BaseFragment
import com.base.common.Custom
import com.base.common.TabFragment
import com.base.common.util.DialogPool
import com.base.common.util.ToastUtils
import com.base.common.util.gone
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.gif.GifDrawable
import com.bumptech.glide.request.RequestOptions
import lib.base.app.util.DialogPoolHolder as DialogPools
import lib.base.common.log.Logger
import com.jeremyliao.liveeventbus.LiveEventBus
import com.umeng.analytics.MobclickAgent
import com.weldeza.module.walk.R
import com.weldeza.module.walk.adapter.ActivityBannerAdapter
import com.weldeza.module.walk.adapter.ActivityHotAdapter
import com.weldeza.module.walk.adapter.ActivityPagerAdapter
import com.weldeza.module.walk.adapter.VpCountryAdapter
import com.weldeza.module.walk.core.ISportStepInterface
import com.weldeza.module.walk.core.IWalkStepListener
import com.weldeza.module.walk.core.TodayStepService
import com.weldeza.module.walk.data.ActivityEntity
import com.weldeza.module.walk.data.TaskEntity
import com.weldeza.module.walk.operate.OperateManager
import com.weldeza.module.walk.viewmodeule.WalkViewModel
import com.weldeza.module.walk.worker.SysNotifyWorkerManager
import component.ExchangeDialog
import component.NewcomerDialog
import component.ShoesAdditionDialog
import component.XYScrollView
import configs.Constants
import configs.getSp
import data.ShoesRewardEntity
import event.login.LoginEvent
import kotlinx.android.synthetic.main.fragment_walk.*
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import livedata.CoinInfoLiveData
import livedata.ShoesReawrdLiveData
import lib.base.common.log.Logger as ErrorLog
import tools.AnimUtils
import tools.DateUtils
import tools.NotifyUtils
import utils.download.DownloadEntrance
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Timer
import java.util.TimerTask
import kotlin.math.floor

@Route(path = "/module_walk/index")
class WalkFragment : TabFragment() {
    companion object {
        private const val TAG: String = "WalkFragment"
    }

    /**
     * Assigned in onFirstLoad before any observer or click handler is registered; every method
     * that touches it must run after that or it throws UninitializedPropertyAccessException.
     */
    private lateinit var viewModel: WalkViewModel
    /**
     * Binder proxy for the step service; it stays null until onServiceConnected runs, so every use
     * goes through a safe call.
     */
    private var stepService: ISportStepInterface? = null
    /**
     * Today's displayed total, computed as mInitStep plus the service's count and saved under
     * "StepSum"; initStep reuses the saved value only when "StepSaveTime" is today.
     */
    private var mStepSum: Long = 0
    /**
     * Last service count that was applied; onStepServiceNotify compares each new reading with it
     * to tell a real change from a repeat.
     */
    private var mOrigin: Long = 0
    /**
     * Baseline read from "InitStep" when "InitStepSaveTime" is today, otherwise 0; it is added to
     * every service count and handed to the service through setInitStep.
     */
    private var mInitStep: Long = 0
    /**
     * Created in initStep; onDestroy checks isInitialized before unbinding, so a fragment
     * destroyed before initStep ran does not throw.
     */
    private lateinit var connection: ServiceConnection

    /**
     * -1 means no rank has arrived yet; a value of 0 or more changes the walk button's text and
     * makes its click scroll down to the rank section.
     */
    private var todayRank = -1
    /**
     * Last result of updateExchangeTip, kept so that updateWalkButtonText can be redrawn with it
     * when the rank arrives later.
     */
    private var exchangeableSteps = 0

    /**
     * Turns true the first time the rank pager is on screen during a scroll and is never reset
     * here.
     */
    private var rankRecover: Boolean = false

    /**
     * Built in onFirstLoad and shared by startStepTimer; onDestroy cancels it, after which
     * schedule would throw.
     */
    private lateinit var timer: Timer

    /**
     * Allows the newcomer dialog to be shown once per refresh request; handleTasks clears it when
     * it shows the dialog, and requestMainRefresh sets it again.
     */
    private var firstEntrance = true

    /**
     * Sends sub_en to EventReporter.reportQp when it is given; a call with only an act name, such
     * as the one after the bubble loop, sends nothing.
     */
    private fun notifyExchange(act: String, sub_en: String? = null) {
        if (sub_en != null) {
            EventReporter.reportQp(sub_en)
        }
    }

    internal var isEntrance = false

    /**
     * update_newcomer calls this with true, so the next task list can show the newcomer dialog;
     * pushRGCS calls it with false, so a refresh caused by a push does not show it.
     */
    private fun requestMainRefresh(entrance: Boolean) {
        firstEntrance = entrance
        isEntrance = entrance
        viewModel.refreshTask()
    }

    /**
     * Holds every looping animator this fragment starts; pauseOrCancelAnimators walks this list,
     * so an animator left out of it would keep running while hidden.
     */
    private val btnAnimatorList by lazy { mutableListOf<Animator>() }
    /**
     * Makes a view bob 15 px up and down, 2500 ms per sweep, reversing forever. A null view is
     * skipped, so the optional layout views in initFloatCoins do not need checks.
     */
    private fun applyImmersion(view: View?, delay: Int = 500) {
        if (view == null) return

        val anims: MutableList<Animator> = mutableListOf()

        /**
         * 抖动
         */
        val translationYAnim = ObjectAnimator.ofFloat(
            view,
            "translationY",
            0f,
            15f,
            -15f
        )
            .apply {
                duration = 2500
                repeatCount = ObjectAnimator.INFINITE
                repeatMode = ObjectAnimator.REVERSE
                startDelay = delay.toLong()
                start()
            }
        // Only the AnimatorSet is stored in btnAnimatorList, so pause, resume and cancel all act
        // through the set.
        anims.add(translationYAnim)

        AnimatorSet().apply {
            playTogether(anims)
            startDelay = delay.toLong()
            start()
        }.let {
            btnAnimatorList.add(it)
        }

    }

    /**
     * view.tag must hold an integer string, or toInt throws NumberFormatException. The tag scales
     * both the swing and the start time. Tag 2 swings ±116 px horizontally (2*5+106) and ±126 px
     * vertically (2*10+106), with a 5000 ms and a 4500 ms period, and starts after 500+1200 = 1700
     * ms.
     */
    private fun animateCoinSwing(view: View, delay: Int = 500) {
        val num = view.tag.toString().toInt()

        val enterXHalf = num * 5 + 106f
        val enterYHalf = num * 10 + 106f

        val anims: MutableList<Animator> = mutableListOf()

        /**
         * 左右摆动
         */
        val translationXAnim = ObjectAnimator.ofFloat(
            view,
            "translationX",
            -enterXHalf,
            enterXHalf,
            -enterXHalf
        )
            .apply {
                duration = 5000
                repeatCount = ObjectAnimator.INFINITE
                repeatMode = ObjectAnimator.REVERSE
            }
        anims.add(translationXAnim)


        /**
         * 上下摆动
         */
        val translationYAnim = ObjectAnimator.ofFloat(
            view,
            "translationY",
            -enterYHalf,
            enterYHalf,
            -enterYHalf
        )
            .apply {
                duration = 4500
                repeatCount = ObjectAnimator.INFINITE
                repeatMode = ObjectAnimator.REVERSE
            }
        anims.add(translationYAnim)

        AnimatorSet().apply {
            playTogether(anims)
            // Adds 600 ms per tag step: with the default 500 ms delay, tag 0 starts at 500 ms and
            // tag 3 at 2300 ms, so the four red packets move out of phase.
            startDelay = delay + (600 * num).toLong()
            start()
        }.let {
            btnAnimatorList.add(it)
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_walk, container, false)
    }

    /**
     * Runs on the Timer's daemon thread, once right away and then every 660000 ms (eleven
     * minutes). Each run fetches new random coins unless the fragment is detached or being
     * removed. A bubble hidden as GONE, such as coin0 once an activity bubble takes its slot,
     * counts as not visible, so fetching goes on.
     */
    private fun startStepTimer() {
        val task = object : TimerTask() {
            override fun run() {
                if (!isDetached && activity != null && !isRemoving) {
                    // 四个气泡都在显示时不用再拉取
                    if (coin0?.visibility == View.VISIBLE
                        && coin1?.visibility == View.VISIBLE
                        && coin2?.visibility == View.VISIBLE
                        && coin3?.visibility == View.VISIBLE
                    ) {
                        return
                    }
                    viewModel.getRandomCoin()
                }
            }
        }
        try {
            if (!::timer.isInitialized) {
                timer = Timer(true)
            }
            // Timer.schedule throws IllegalStateException once the timer has been cancelled; the
            // catch logs that case instead of crashing.
            timer.schedule(task, 0L, 660000L)
        } catch (e: Exception) {
            ErrorLog.error(e)
        }
    }

    /**
     * Looks only at the task with id 11. If its receive_coin_status is not 0, it stores
     * NEWCOMER=false, refreshes the login state and the coin info. If it is 0, it stores
     * NEWCOMER=true and may show the newcomer dialog. If there is no such task, only the login
     * state is refreshed. A null or empty list counts as having no such task.
     */
    @SuppressLint("SetTextI18n")
    private fun handleTasks(it: List<TaskEntity>?) {
        val list = it?.toList()?.filter { task -> task.id == 11 }
        if ((list?.size ?: 0) > 0) {
            list?.get(0)?.let { entity ->
                if (entity.receive_coin_status != 0) {
                    OperateManager.onLoginStateChange()
                    getSp(Custom.app()).edit {
                        putBoolean("NEWCOMER", false)
                    }
                    // CoinInfoLiveData.refresh is posted to the main dispatcher, so it runs after
                    // this observer returns.
                    GlobalScope.launch(Dispatchers.Main) {
                        CoinInfoLiveData.refresh()
                    }
                } else {
                    getSp(Custom.app()).edit {
                        putBoolean("NEWCOMER", true)
                    }
                    GlobalScope.launch(Dispatchers.Main) {
                        // The dialog is shown only while firstEntrance is set and the dialog is
                        // not already added; clearing the flag first stops repeated task emissions
                        // from stacking dialogs.
                        if (firstEntrance && !newcomerDialog.isAdded) {
                            firstEntrance = false
                            showNewcomerTask(entity)
                        }
                    }
                }
            }
        } else {
            OperateManager.onLoginStateChange()
        }
    }

    /**
     * Null or empty data hides the grid. Otherwise the data is shown three per row. A click on an
     * item with a link starts an APK download through DownloadEntrance and reports "dd_c_" plus
     * the campaign id. An empty link shows a placeholder toast instead. The position check guards
     * clicks that land beyond the list.
     */
    private fun setupHotActivities(b: List<ActivityEntity>?) {
        if (b.isNullOrEmpty()) {
            rv_activity?.isGone = true
            return
        }
        rv_activity.visibility = View.VISIBLE
        Logger.tag("qidChange").i("刷新了活动")
        rv_activity.layoutManager = GridLayoutManager(activity, 3)
        val adapter = ActivityHotAdapter()
        rv_activity.adapter = adapter
        adapter.setNewData(b as MutableList<ActivityEntity>)
        adapter.setOnItemClickListener { adapter, view, position ->
            if (position >= b.size) {
                return@setOnItemClickListener
            }
            val entity = b[position]
            val link = entity.link
            if (link.isNotEmpty()) {
                val context = rv_activity.context
                DownloadEntrance().downloadAPK(context, "ActivityAdapter", link, "", "", 0)
                EventReporter.reportDdP("dd_c_" + entity.campaign_id)
            } else {
                ToastUtils.show("精心准备中，敬请期待~")
            }
        }
    }

    /**
     * Null or empty data hides the banner list; otherwise the banner list is rebuilt with a new
     * adapter and a vertical layout on each emission.
     */
    private fun setupBannerActivities(activityList: List<ActivityEntity>?) {
        if (activityList.isNullOrEmpty()) {
            activity_banner?.isGone = true
            return
        }
        activity_banner?.isVisible = true
        val adapter = ActivityBannerAdapter()
        adapter.setNewData(activityList as MutableList<ActivityEntity>)
        activity_banner.adapter = adapter
        activity_banner.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
    }

    /**
     * Order matters here. The timer and the view model must exist before initStep, initFloatCoins
     * and initFloatRedPackage, which schedule tasks and observe view-model data. The sticky
     * LiveEventBus observers fire once on registration if a value was posted earlier, so an ID
     * change or newcomer update posted before this tab loaded is still handled.
     */
    override fun onFirstLoad() {
        super.onFirstLoad()

        timer = Timer(true)
        // SysNotifyWorkerManager is started once, here, only when a context is present.
        viewModel = ViewModelProviders.of(this).get(WalkViewModel::class.java).also {
            context?.let { ctx ->
                SysNotifyWorkerManager(ctx).start()
            }
        }

        initStep()

        // One response fills three sections; each setup method hides its own section when its list
        // is null or empty.
        viewModel.newActivityLiveData().observe(this, Observer {
            setupHotActivities(it?.normal_activity)
            setupActivityPager(it?.wheel_activity)
            setupBannerActivities(it?.banner_activity)
        })

        viewModel.taskLiveData().observe(this, Observer { tasks ->
            handleTasks(tasks)
        })
        viewModel.getNewActivities()

        initFloatCoins()

        initFloatRedPackage()

        initCalendar()

        OperateManager.registerVideoEntrance(this) { pushRGCS() }

        LoginEvent.observe(this, Observer<Boolean> {
            OperateManager.onLoginStateChange()
            viewModel.refreshCoin()
        })

        activity_title.setOnClickListener { }
        viewModel.getActivityBubble()

        // An activity bubble takes coin0's slot: coin0 becomes GONE and the activity image and
        // label are shown in its place.
        viewModel.activityBubbleLiveData().observe(this, Observer {
            if (!it.isNullOrEmpty()) {
                loadFloatImage(it[0]?.img_url, activity_coin)
                activity_coin_text.text = it[0]?.activity_name ?: ""
                coin0.visibility = View.GONE
                activity_coin.visibility = View.VISIBLE
                activity_coin_text.visibility = View.VISIBLE
            }
        })

        val listener = View.OnClickListener {
            viewModel.clickActivityBubble()
        }

        activity_coin.setOnClickListener(listener)
        activity_coin_text.setOnClickListener(listener)


        // The emitted value is an index into the current activityBubbleLiveData list; the bubble
        // image and name shown are taken from that entry.
        viewModel.bubbleIndexLiveData().observe(this, Observer {
            loadFloatImage(viewModel.activityBubbleLiveData().value?.get(it)?.img_url, activity_coin)
            activity_coin_text.text = viewModel.activityBubbleLiveData().value?.get(it)?.activity_name ?: ""
            coin0.visibility = View.GONE
            activity_coin.visibility = View.VISIBLE
            activity_coin_text.visibility = View.VISIBLE
        })

        LiveEventBus.get("key_myapplication_qid_change_only_walkfragment", Boolean::class.java)
            .observeSticky(this, Observer {
                Logger.tag("qidChanged")
                    .i("WalkFragment getNewActivities，getActivityBubbleLiveData")
                viewModel.getNewActivities()
                viewModel.getActivityBubble()
                // NEWCOMER defaults to true, so the login state is refreshed here only after
                // handleTasks has stored false.
                if (!(getSp(Custom.app()).getBoolean("NEWCOMER", true))) {
                    OperateManager.onLoginStateChange()
                }
            })

        LiveEventBus.get("update_newcomer", Boolean::class.java)
            .observeSticky(this, Observer {
                requestMainRefresh(true)
            })

        observeState()
        initCountryRank()
        viewModel.getFutureWeather().observe(this, FutureWeatherObserver(this))
        // Only the part after the first '#' of the stored location is sent; for "x#y" the request
        // gets "y", and a value without '#' is sent whole.
        LiveEventBus.get("refresh_location_info", Boolean::class.java).observeSticky(this, Observer { viewModel.fetchFutureWeather(Constants.getLocation().substringAfter("#")) })
    }

    override fun getTabTitle() = "走路"

    override fun pageName(): String {
        return "dd_page"
    }

    /**
     * When a rank arrives, clRank is hidden, todayRank is stored and the walk button text is
     * redrawn with the last exchangeableSteps. Each tab title index i gets
     * CountryRankFragment.newInstance(i), so tabTitles order decides which list each page shows.
     */
    private fun initCountryRank() {
        viewModel.countryRankLiveData().observe(this, Observer {
            if (it != null) {
                clRank.gone()
                todayRank = it.cur_user_rank.rank
                updateWalkButtonText(exchangeableSteps)
            }
        })
        tvCurrentTime.text = "数据更新时间：${DateUtils.currentTime()}"
        for (i in tabTitles.indices) {
            mTabLayout.addTab(mTabLayout.newTab().setText(tabTitles[i]))
            tabFragments.add(CountryRankFragment.newInstance(i))
        }
        vpCountryRank.adapter = VpCountryAdapter(childFragmentManager, tabFragments, tabTitles)
        mTabLayout.setupWithViewPager(vpCountryRank, false)
    }

    /**
     * Index 0 is the national list and index 1 the friends list; initCountryRank passes these
     * indices to CountryRankFragment.
     */
    private val tabTitles = arrayOf("全国", "好友")
    private var tabFragments: MutableList<BaseFragment> = ArrayList()

    /**
     * The dialogs below are created once and reused; each show method dismisses the instance if it
     * is added and then sets its fields again before queuing it.
     */
    private var exchangeDialogListener = ExchangeDismissListener()
    private var exchangeDialog = ExchangeDialog.newInstance()

    internal val newcomerDialog = NewcomerDialog.newInstance()

    private var shoesAdditionDialog = ShoesAdditionDialog.newInstance()

    /**
     * Restores today's numbers first. If InitStep was saved today it becomes mInitStep. If StepSum
     * was saved today it is reused, and a saved 0 falls back to InitStep. Otherwise mStepSum
     * restarts from mInitStep and is saved. Example: InitStep=1200 saved today and StepSum=0 saved
     * today gives mStepSum=1200. Then the service is started, bound and the button click is wired.
     */
    private fun initStep() {
        if (getSp(Custom.app()).getLong("InitStepSaveTime", 0L)
                .let { it != 0L && DateUtils.isToday(it) }
        ) {
            mInitStep = getSp(Custom.app()).getLong("InitStep", 0L)
            Logger.tag("AboutStep")
                .d("mInitStep = $mInitStep")
        }

        if (getSp(Custom.app()).getLong("StepSaveTime", 0L)
                .let { it != 0L && DateUtils.isToday(it) }
        ) {
            mStepSum = getSp(Custom.app()).getLong("StepSum", 0L)
            Logger.tag("AboutStep")
                .d("last save mStepSum = $mStepSum")
            if (mStepSum == 0L) {
                mInitStep = getSp(Custom.app()).getLong("InitStep", 0L)
                mStepSum = mInitStep
                Logger.tag("AboutStep")
                    .d("last save mStepSum2 = $mStepSum")
            }
        } else {
            mStepSum = mInitStep
            val sp = getSp(Custom.app()).edit()
            sp.putLong("StepSum", mStepSum)
            sp.apply()
        }
        Logger.tag("AboutStep")
            .d("mStepSum = $mStepSum")
        txt_walk_number?.text = "$mStepSum"
        updateStepProgress(current = mStepSum.toFloat())
        val intent =
            Intent(BaseActivity.appContext(), TodayStepService::class.java)
        // The same intent is used to start and to bind the service, so this action reaches both
        // onStartCommand and onBind.
        intent.action = "android.intent.action.RESPOND_VIA_MESSAGE"
        // From API 26 on, startForegroundService is needed to start the service this way; the
        // service then has to call startForeground itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            BaseActivity.appContext().startForegroundService(intent)
        } else {
            BaseActivity.appContext().startService(intent)
        }
        connection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName, service: IBinder) {
                // The work runs in a main-thread coroutine so that mStepSum, the saved preferences
                // and the views are changed only from the main thread.
                GlobalScope.launch(Dispatchers.Main) {
                    stepService = ISportStepInterface.Stub.asInterface(service)
                    try {
                        val serviceSumSteps =
                            stepService?.getCurrentTimeSportStep()?.toLong() ?: 0L
                        if (stepService?.asBinder()?.isBinderAlive == true) {
                            stepService?.setInitStep(mInitStep)
                        }
                        // A count of 0 from the service leaves the restored mStepSum as it is.
                        // Example: mInitStep=1200 and service=300 give mStepSum=1500 and
                        // mOrigin=300.
                        if (serviceSumSteps > 0) {
                            mStepSum = mInitStep + serviceSumSteps
                            getSp(Custom.app()).edit()
                                .putLong("StepSum", mStepSum).apply()
                            mOrigin = serviceSumSteps
                            Logger.tag("AboutStep")
                                .d("service mStepSum from onServiceConnected = $mStepSum")
                            refreshStepDisplay()
                        }
                        if (stepService?.asBinder()?.isBinderAlive == true) {
                            // The listener may be called off the main thread. It only records the
                            // step in the volatile mCurrentStep and posts stepRefreshTask.
                            // Removing the pending post first merges a burst of updates into a
                            // single refresh.
                            stepService?.setWalkReceiveNotify(object : IWalkStepListener.Stub() {
                                override fun onStepChanged(step: Long) {
                                    Logger.tag("PowerTest")
                                        .i("onStepChanged 前台 step =$step")
                                    if (step != mCurrentStep) {
                                        /**
                                         * 前台步数更新
                                         */
                                        mCurrentStep = step
                                        txt_walk_number?.let {
                                            it.removeCallbacks(stepRefreshTask)
                                            it.post(stepRefreshTask)
                                        }
                                    }
                                }

                            })
                        }
                    } catch (e: RemoteException) {
                        e.printStackTrace()
                    }
                }
            }

            override fun onServiceDisconnected(name: ComponentName) {

            }
        }

        // BIND_AUTO_CREATE keeps the service alive while this application-context binding exists;
        // onDestroy unbinds it.
        BaseActivity.appContext().bindService(intent, connection, Context.BIND_AUTO_CREATE)

        // The click depends on the button's current text and the rank. The exchange label
        // exchanges mStepSum for coins. A known rank (0 or more) scrolls down to the rank list.
        // Otherwise the step history web page opens. updateWalkButtonText sets the text this check
        // compares against.
        btn_walk_coin?.setOnClickListener {
            when {
                btn_walk_coin.text == "步数换金币" -> {
                    RingPlayer.playGoldSound()
                    viewModel.exchangeStepCoin(mStepSum.toInt())
                }
                todayRank >= 0 -> {
                    sv_xy.fullScroll(View.FOCUS_DOWN)
                }
                else -> {
                    router.navigate(
                        "/module_task/page",
                        mapOf("url" to H5Urls.stepCountUrl)
                    )
                }
            }
        }
    }

    /**
     * The bob animations start after a 500 ms coroutine delay plus each animator's own 500 ms
     * start delay, about one second after first load. The scale animators for the walk button are
     * added to btnAnimatorList so they pause and cancel with the rest.
     */
    private fun initFloatCoins() {
        GlobalScope.launch {
            delay(500)

            launch(Dispatchers.Main) {
                applyImmersion(coin0)
                applyImmersion(coin1)
                applyImmersion(coin2)
                applyImmersion(coin3)
                applyImmersion(activity_coin)
                applyImmersion(activity_coin_text)

                // 按钮金币动画
                btnAnimatorList.addAll(AnimUtils.scale(btn_walk_coin))
            }
        }

        // A positive amount shows the exchange dialog and sets the tip text back to zero coins;
        // the coin balance is refreshed for every emission, 0 included.
        viewModel.exchangeCoinLiveData().observe(this, Observer {
            if (it > 0) {
                showExchangeDialog(it)
                txt_walk_number_tip?.text = "还可兑换 0 金币"
            }
            viewModel.refreshCoin()
        })

        viewModel.canExchangeCoinLiveData().observe(this, Observer {
            updateExchangeTip()
        })

        // Fills up to four bubbles by position. The text is "?" when is_random is 1 and the coin
        // amount otherwise. is_get == 1 hides a bubble with INVISIBLE, which keeps its layout
        // space. Each bubble not yet collected reports its own show code and sets hasDot.
        viewModel.randomCoinLiveData().observe(this, Observer { randomCoins ->
            var hasDot = false
            randomCoins?.let {
                if (it.isNotEmpty()) {
                    coin0?.let {
                        it.text = randomCoins[0].is_random.let { if (it == 1) "?" else randomCoins[0].coin.toString() }
                        it.visibility = if (randomCoins[0].is_get == 1) View.INVISIBLE else View.VISIBLE
                    }
                    if (randomCoins[0].is_get != 1) {
                        notifyExchange("dd_qipaols_show", "ls_s")
                        hasDot = true
                    }
                }
                if (it.size >= 2) {
                    coin1?.let {
                        it.text = randomCoins[1].is_random.let { if (it == 1) "?" else randomCoins[1].coin.toString() }
                        it.visibility = if (randomCoins[1].is_get == 1) View.INVISIBLE else View.VISIBLE
                    }
                    if (randomCoins[1].is_get != 1) {
                        notifyExchange("dd_qipaors_show", "rs_s")
                        hasDot = true
                    }
                }
                if (it.size >= 3) {
                    coin2?.let {
                        it.text = randomCoins[2].is_random.let { if (it == 1) "?" else randomCoins[2].coin.toString() }
                        it.visibility = if (randomCoins[2].is_get == 1) View.INVISIBLE else View.VISIBLE
                    }
                    if (randomCoins[2].is_get != 1) {
                        notifyExchange("dd_qipaolx_show", "lx_s")
                        hasDot = true
                    }
                }
                if (it.size >= 4) {
                    coin3?.let {
                        it.text = randomCoins[3].is_random.let { if (it == 1) "?" else randomCoins[3].coin.toString() }
                        it.visibility = if (randomCoins[3].is_get == 1) View.INVISIBLE else View.VISIBLE
                    }
                    if (randomCoins[3].is_get != 1) {
                        notifyExchange("dd_qipaorx_show", "rx_s")
                        hasDot = true
                    }
                }
            }
            if(hasDot){
                notifyExchange("dd_qipao_show")
            }
        })

        // Position 2 (the video bubble) or a coin already doubled goes straight to the plain
        // exchange dialog. Any other position plays the gold sound and opens the doubling dialog,
        // so position 2 never reaches the second when.
        viewModel.addCoinLiveData().observe(this, Observer {
            if (it.isDouble == 1 || it.position == 2) {
                showExchangeDialog(it.coin)
                when (it.position) {
                    0 -> notifyExchange("dd_qipaols_doublepop_show", "ls_d_s") //双倍金币弹窗展现
                    1 -> notifyExchange("dd_qipaors_doublepop_show", "rs_d_s")
                    2 -> notifyExchange("dd_qipaolx_pop_show", "lx_p_s")
                    3 -> notifyExchange("dd_qipaorx_doublepop_show", "rx_d_s")
                }
            } else {
                RingPlayer.playGoldSound()
                showDoubleDialog(it.position, it.coin)
                when (it.position) {
                    0 -> notifyExchange("dd_qipaols_pop_show", "ls_p_s") //普通弹窗展现
                    1 -> notifyExchange("dd_qipaors_pop_show", "rs_p_s")
                    3 -> notifyExchange("dd_qipaorx_pop_show", "rx_p_s")
                }
            }
        })
        ShoesReawrdLiveData.observe(this, Observer {
            it?.let {
                if (it.success) {
                    showShoesAddition(it)
                    CoinInfoLiveData.refresh()
                }
                // The value is set back to null after handling, so a later observer does not show
                // the same reward again; the null it posts is ignored by the it?.let.
                ShoesReawrdLiveData.postValue(null)
            }
        })

        // The bubble's tag is its index into randomCoinLiveData. The list must hold an entry at
        // that index when the bubble is clicked, because the !! throws on a null entry. The bubble
        // is hidden at once, before the view model answers.
        val onCoinClick = View.OnClickListener {
            val num = it.tag.toString().toInt()
            viewModel.addCoin(num, viewModel.randomCoinLiveData().value?.get(num)!!.coin)
            it.visibility = View.INVISIBLE
            when (num) {
                0 -> notifyExchange("dd_qipaols_click", "ls_c")
                1 -> notifyExchange("dd_qipaors_click", "rs_c")
                3 -> notifyExchange("dd_qipaorx_click", "rx_c")
            }
        }

        // The click is reported even when a video is busy; in that case the handler returns
        // without hiding the bubble. Otherwise the bubble is hidden and an ad is loaded. Only the
        // reward callback adds the coin, falling back to 0 when the index is outside the coin
        // list.
        val coin2Click = View.OnClickListener { view ->
            notifyExchange("dd_qipaolx_click", "lx_c") //中间坐标点击量
            if (VideoAdState.isBusy()) {
                return@OnClickListener
            }
            ToastUtils.show("正在加载视频")
            view.visibility = View.INVISIBLE
            val item = VideoAdManager.load("app_qipao_video2")
            item?.observe(this, Observer { baseResponse ->
                if (baseResponse != null && sv_xy != null && baseResponse.isSuccess()) {
                    val video = VideoAdManager.show(baseResponse, sv_xy)
                    video?.onReward {
                        val num = view.tag.toString().toInt()
                        viewModel.addCoin(
                            num,
                            viewModel.randomCoinLiveData().value?.let { randomCoins ->
                                if(num < randomCoins.size) {
                                    randomCoins[num]?.coin ?: 0
                                }else 0
                            } ?: 0)
                    }
                }
            })
        }

        coin0?.setOnClickListener(onCoinClick)

        coin1?.setOnClickListener(onCoinClick)

        coin2?.setOnClickListener(coin2Click)

        coin3?.setOnClickListener(onCoinClick)

        // Only the scroll callback matters; it sets rankRecover once the rank pager's rectangle is
        // visible on screen.
        sv_xy.setOnClickXYListenr(object : XYScrollView.OnClickXYListener {
            override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
                // 排行榜在屏幕内
                if (vpCountryRank.getGlobalVisibleRect(Rect()) && !rankRecover) {
                    rankRecover = true
                }
            }

            override fun onXyClick(x: Int, y: Int) {}
        })

        viewModel.refreshCoin()

        // The timer starts last, after the randomCoin observer is registered, so the first
        // immediate fetch has a consumer.
        startStepTimer()
    }

    /**
     * Starts the swing animations, asks for the red-packet data, fills the four red packets from
     * it and routes their clicks through a video ad.
     */
    private fun initFloatRedPackage() {
        animateCoinSwing(float_coin0)
        animateCoinSwing(float_coin1)
        animateCoinSwing(float_coin2)
        animateCoinSwing(float_coin3)
        refreshStepData()
        viewModel.floatRedPackageLiveData().observe(this, Observer { floatList ->
            floatList?.takeIf { it.status == 0 }
                ?.apply { return@Observer }
            floatList?.list?.let { listData ->
                if (listData.isNotEmpty()) {
                    val imgUrl = listData[0].img

                    // All four red packets use the first item's image; only their text and
                    // visibility differ per item.
                    loadFloatImage(imgUrl, float_coin0, float_coin1, float_coin2, float_coin3)
                    float_coin0.let {
                        it.text = listData[0].coin.toString()
                        // is_get == 0 shows the red packet; any other value hides it as GONE. A
                        // show event is reported for each filled red packet, hidden or not.
                        it.visibility = if (listData[0].is_get == 0) View.VISIBLE else View.GONE
                        EventReporter.reportFd("f_s")
                    }
                }
                if (listData.size >= 2) {
                    float_coin1.let {
                        it.text = listData[1].coin.toString()
                        it.visibility = if (listData[1].is_get == 0) View.VISIBLE else View.GONE
                        EventReporter.reportFd("f_s")
                    }
                }
                if (listData.size >= 3) {
                    float_coin2.let {
                        it.text = listData[2].coin.toString()
                        it.visibility = if (listData[2].is_get == 0) View.VISIBLE else View.GONE
                        EventReporter.reportFd("f_s")
                    }
                }
                if (listData.size >= 4) {
                    float_coin3.let {
                        it.text = listData[3].coin.toString()
                        it.visibility = if (listData[3].is_get == 0) View.VISIBLE else View.GONE
                        EventReporter.reportFd("f_s")
                    }
                }
            }
        })

        // Same flow as the video bubble: report the click, return while a video is busy, hide the
        // red packet, load the ad, and add the coin only in the reward callback. The coin is read
        // by tag index from the current red-packet list, with 0 when that list is null.
        val floatRedPackageClick = View.OnClickListener { view ->
            EventReporter.reportFd("f_c") //悬浮红包点击量
            if (VideoAdState.isBusy()) {
                return@OnClickListener
            }
            ToastUtils.show("正在加载视频")
            view.visibility = View.INVISIBLE
            val liveData = VideoAdManager.load("app_ddhongbao_video")
            liveData?.observe(this, Observer {
                if (it != null && sv_xy != null && it.isSuccess()) {
                    val video = VideoAdManager.show(it, sv_xy)
                    video?.onReward {
                        val num = view.tag.toString().toInt()
                        val coin = viewModel.floatRedPackageLiveData().value?.list?.get(num)?.coin ?: 0
                        viewModel.addFloatCoin(num, coin)
                    }
                }
            })
        }

        viewModel.floatAddCoinLiveData().observe(this, Observer {
            if (it != null) {
                // Type 4 marks a red-packet reward in the shared exchange dialog.
                showExchangeDialog(it.coin, 4)
            }
        })

        float_coin0?.setOnClickListener(floatRedPackageClick)

        float_coin1?.setOnClickListener(floatRedPackageClick)

        float_coin2?.setOnClickListener(floatRedPackageClick)

        float_coin3?.setOnClickListener(floatRedPackageClick)
    }

    private fun refreshStepData() {
        viewModel.fetchFloatRedPackage()
    }

    private fun observeState() {
        // An empty observer is attached so stateLiveData has an active observer for this fragment;
        // the values are not used here.
        viewModel.stateLiveData().observe(this, Observer { })
    }

    /**
     * Null or empty data hides both the pager and the indicator. With more than one item the
     * indicator is bound and auto-scroll is stopped and started again, so it resumes with the new
     * adapter. With exactly one item the indicator stays hidden.
     */
    private fun setupActivityPager(activityList: List<ActivityEntity>?) {
        if (activityList.isNullOrEmpty()) {
            activity_viewpager.visibility = View.GONE
            activity_indicator.visibility = View.GONE
            return
        }
        activity_viewpager.visibility = View.VISIBLE
        activity_indicator.visibility = View.VISIBLE
        val adapter = ActivityPagerAdapter()
        activity_viewpager.adapter = adapter
        adapter.setItems(activityList)
        if (activityList.size > 1) {
            activity_viewpager.setScrollDurationFactor(2.0)
            activity_indicator.setViewPager(activity_viewpager)
            activity_viewpager.stopAutoScroll()
            activity_indicator.notifyDataSetChanged()
            activity_viewpager.startAutoScroll()
            activity_indicator.visibility = View.VISIBLE
        } else {
            activity_indicator.visibility = View.GONE
        }
    }

    /**
     * Asks the server for the calendar only while "__calendar__" is empty in preferences. Each
     * non-null result is stored there as Gson JSON, and initCalendar runs again.
     */
    private fun initCalendar() {
        val cd = Calendar.getInstance()
        cd.time = Date()
        val preferences = getSp(Custom.app())
        val calendar = preferences.getString("__calendar__", "") ?: ""
        if (calendar.isNullOrEmpty()) {
            viewModel.getCalendar()
            viewModel.calendarLiveData().observe(this, Observer {
                if (it != null) {
                    getSp(Custom.app()).edit {
                        putString("__calendar__", Constants.gson().toJson(it))
                        initCalendar()
                    }
                }
            })
        }
    }

    /**
     * Does nothing for a null or empty URL or when no views are given. Glide.with(this) ties the
     * request to this fragment's lifecycle, and walk_floatcoin is shown while loading and on
     * failure.
     */
    private fun loadFloatImage(imgUrl: String?, vararg views: View) {
        val defaultOptions = R.drawable.walk_floatcoin
        if (!imgUrl.isNullOrEmpty() && views.isNotEmpty()) {
            Glide.with(this).load(imgUrl)
                .apply(RequestOptions().placeholder(defaultOptions).error(defaultOptions))
                .into(BackgroundDrawableTarget(views))
        }
    }

    /**
     * A changed reading rebuilds mStepSum, sets the StepChange flag and redraws. Example:
     * mInitStep=1200, mOrigin=300, currentStep=350 give mStepSum=1550 and mOrigin=350. A repeated
     * reading only uploads again, and only while StepChange is true; nothing here clears that
     * flag.
     */
    private fun onStepServiceNotify(currentStep: Long) {
        Logger.tag("AboutStep")
            .i("onStepServiceNotify 前台更新 currentStep =$currentStep mOrigin=$mOrigin")
        if (mOrigin != currentStep) {
            mStepSum = mInitStep + currentStep
            getSp(Custom.app()).edit().putLong("StepSum", mStepSum).apply()
            getSp(Custom.app()).edit().putBoolean("StepChange", true).apply()
            mOrigin = currentStep
            Logger.tag("AboutStep")
                .d("service mStepSum from handler = $mStepSum")
            refreshStepDisplay()
        } else {
            val isStepChange =
                getSp(Custom.app()).getBoolean("StepChange", false)
            if (isStepChange) {
                viewModel.uploadStep(mOrigin, mStepSum)
            }
        }
    }

    private fun updateStepProgress(max: Int = MAX_STEPS, current: Float) {
        // The step count is truncated to Int; the safe call ignores calls made before the view
        // exists.
        circle_percent_progress?.setValue(current.toInt())
    }

    /**
     * The single exchangeDialog is dismissed if it is showing, then given this type and coin and
     * queued with tag "exchange" at priority 3. Nothing is queued when there is no activity or
     * fragmentManager.
     */
    private fun showExchangeDialog(coin: Int, exchangeType: Int = 0) {
        if (activity?.supportFragmentManager != null) {
            if (exchangeDialog.isAdded) {
                exchangeDialog.dismissAllowingStateLoss()
            }
            exchangeDialog.setListener(exchangeDialogListener)
            exchangeDialog.setType(exchangeType)
            exchangeDialog.setCoin(coin)
            exchangeDialog.isCancelable = false
            val fragmentManager = fragmentManager ?: return
            DialogPools.get("main")
                .enqueue(DialogPool.PriorityDialog(exchangeDialog, "exchange", fragmentManager, 3))
        }
    }

    /**
     * Queued at priority 1 with tag "shoesAddition"; any Throwable thrown while setting it up or
     * queuing it is swallowed.
     */
    private fun showShoesAddition(shoesReward: ShoesRewardEntity) {
        try {
            if (shoesAdditionDialog.isAdded) {
                shoesAdditionDialog.dismissAllowingStateLoss()
            }
            shoesAdditionDialog.setAmount(shoesReward.amount)
            shoesAdditionDialog.setLevel(shoesReward.level)
            shoesAdditionDialog.setImg(shoesReward.img)
            val fragmentManager = fragmentManager ?: return
            DialogPools.get("main")
                .enqueue(
                    DialogPool.PriorityDialog(
                        shoesAdditionDialog,
                        "shoesAddition",
                        fragmentManager,
                        1
                    )
                )
        } catch (e: Throwable) {
        }
    }

    /**
     * Reuses the same exchangeDialog instance as showExchangeDialog, so whichever call runs last
     * decides its contents. Double click sets status 0 and reports the click by position. Receive
     * click dismisses the dialog and calls receiveCoin(position, coin, 1). The dialog is queued at
     * priority 1.
     */
    private fun showDoubleDialog(position: Int, coin: Int) {
        if (activity?.supportFragmentManager != null) {
            if (exchangeDialog.isAdded) {
                exchangeDialog.dismissAllowingStateLoss()
            }
            exchangeDialog.setListener(exchangeDialogListener)
            exchangeDialog.setCoin(coin)
            exchangeDialog.isCancelable = false
            exchangeDialog.setTitle("金币翻倍")
            exchangeDialog.setOnDoubleClick {
                exchangeDialog.setStatus(0)
                when (position) {
                    0 -> notifyExchange("dd_qipaols_pop_double_click", "ls_p_c") //普通弹窗点击量
                    1 -> notifyExchange("dd_qipaors_pop_double_click", "rs_p_c")
                    3 -> notifyExchange("dd_qipaorx_pop_double_click", "rx_p_c")
                }
            }
            exchangeDialog.setOnReceiveClick {
                if (exchangeDialog.isAdded) {
                    exchangeDialog.dismissAllowingStateLoss()
                }
                viewModel.receiveCoin(position, coin, 1)
            }
            val fragmentManager = fragmentManager ?: return
            DialogPools.get("main")
                .enqueue(DialogPool.PriorityDialog(exchangeDialog, "exchange", fragmentManager, 1))
        }

    }

    /**
     * Runs only while isActive is false. isActive starts true and the code shown here only sets it
     * to false, in onPause and onInvisible. So the first onResume or onVisible does nothing, and
     * every call after the first pause goes through. It pauses or resumes animators, GIFs in both
     * activity lists and the pager's auto-scroll.
     */
    private fun toggleAnimations(enable: Boolean) {
        if (isActive) {
            return
        }
        /**
         * 首页露出 or 回来需要动画进行恢复
         */
        pauseOrCancelAnimators(enable = enable)
        toggleGifs(enable, rv_activity)
        if (enable) {
            activity_viewpager.startAutoScroll()
        } else {
            activity_viewpager.stopAutoScroll()
        }
        toggleGifs(enable, activity_viewpager)
    }

    /**
     *  对含有gif图的集合统一进行启停
     */
    private fun toggleGifs(enable: Boolean, viewGroup: ViewGroup?) {
        // Descends into nested ViewGroups. Only ImageViews holding a GifDrawable are touched, and
        // each is started or stopped only when its state differs.
        if (viewGroup != null && viewGroup.childCount > 0) {
            viewGroup.forEach { view ->
                if (view is ViewGroup) {
                    toggleGifs(enable, view)
                    return@forEach
                }
                if (view !is ImageView) return@forEach
                val drawable = view.drawable
                if (drawable !is GifDrawable) return@forEach
                if (enable) {
                    /**
                     * 恢复动画
                     */
                    if (!drawable.isRunning) {
                        drawable.start()
                    }
                }
                if (!enable) {
                    /**
                     * 停止动画
                     */
                    if (drawable.isRunning) {
                        drawable.stop()
                    }
                }
            }
        }
    }

    /**
     * With isCancel true, every animator is cancelled and the list is emptied, so later pause or
     * resume calls find nothing. Otherwise enable picks resume or pause for each animator.
     */
    private fun pauseOrCancelAnimators(enable: Boolean, isCancel: Boolean = false) {
        if (btnAnimatorList.isNotEmpty()) {
            btnAnimatorList.forEachIndexed { index, anim ->
                if (isCancel) {
                    anim.cancel()
                } else {
                    if (enable) {
                        anim.resume()
                    } else {
                        anim.pause()
                    }
                }
            }
            if (isCancel) {
                btnAnimatorList.clear()
            }
        }
    }

    /**
     * Used only to log the interval between step refreshes.
     */
    var lastRefreshTime = System.currentTimeMillis()
    /**
     * Saves StepSum together with the current time under StepSaveTime; that timestamp is what lets
     * initStep trust StepSum on the next load that same day. Then it updates the text, tip and
     * progress, and uploads the step counts.
     */
    private fun refreshStepDisplay() {
        Logger.tag("AboutStep")
            .i("步数刷新时间间隔" + (System.currentTimeMillis() - lastRefreshTime))
        lastRefreshTime = System.currentTimeMillis()
        getSp(Custom.app()).edit().putLong("StepSum", mStepSum).apply()
        getSp(Custom.app()).edit()
            .putLong("StepSaveTime", System.currentTimeMillis()).apply()
        txt_walk_number?.text = "$mStepSum"
        updateExchangeTip()
        updateStepProgress(current = mStepSum.toFloat())
        viewModel.uploadStep(mOrigin, mStepSum)
    }

    /**
     * A single instance, so removeCallbacks in the step listener and in onDestroyView can match
     * the pending post.
     */
    private val stepRefreshTask = StepRefreshTask()

    /**
     * Checked in order: exchangeable coins above 0 show the exchange label, a known rank shows
     * today_rank (0 shown as "999+", 57 as "57"), and anything else shows the history label. The
     * walk button's click compares against the exchange label, so this text also decides what the
     * click does.
     */
    private fun updateWalkButtonText(exchangeableSteps: Int) {
        btn_walk_coin?.let {
            when {
                exchangeableSteps > 0 -> {
                    it.text = "步数换金币"
                }
                todayRank >= 0 -> {
                    it.text = resources.getString(R.string.today_rank)
                        .format((if (todayRank == 0) "999+" else todayRank).toString())
                }
                else -> {
                    it.text = "查看历史步数"
                }
            }
        }
    }

    /**
     * Does nothing until canExchangeCoinLiveData has a value. Starts from floor(mStepSum/10) minus
     * received, not below 0. When the tip view exists it is also capped at limit, at
     * limit−received, and at 0 once received ≥ limit. Example: 3456 steps, received 100, limit 300
     * → 345−100 = 245, capped to 200. The result is stored and redrawn on the button.
     */
    private fun updateExchangeTip() {
        val actCoin = viewModel.canExchangeCoinLiveData().value
        actCoin?.let {
            var exchangeableSteps = floor(mStepSum / 10.0).toInt() - actCoin.received
            exchangeableSteps = if (exchangeableSteps > 0) exchangeableSteps else 0
            if (txt_walk_number_tip != null) {
                if (exchangeableSteps > actCoin.limit) {
                    exchangeableSteps = actCoin.limit
                }
                if (exchangeableSteps >= actCoin.limit - actCoin.received) {
                    exchangeableSteps = actCoin.limit - actCoin.received
                }
                if(actCoin.received >= actCoin.limit) {
                    exchangeableSteps = 0
                }
                txt_walk_number_tip?.text = getString(R.string.text_step_coin).format(exchangeableSteps)
            }

            this.exchangeableSteps = exchangeableSteps
            updateWalkButtonText(exchangeableSteps)
        }
    }

    /**
     * Gate for toggleAnimations, which acts only when this is false.
     */
    private var isActive = true

    /**
     * Returns false without an activity. NotifyUtils' result must be true, and on API 24+ app
     * notifications must be enabled. On API 26+ the "stepChannelId" channel must also exist and
     * not have IMPORTANCE_NONE, since the result is held in a non-null type.
     */
    fun isNotificationEnabled(): Boolean {
        val activity = activity
        var enabled = false
        if (activity != null) {
            val notifyEnabled = NotifyUtils.isNotifyEnabled(activity)
            val nm = activity.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            if (notifyEnabled) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    if (!nm.areNotificationsEnabled()) {
                        return enabled
                    }
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        val notificationChannel: NotificationChannel =
                            nm.getNotificationChannel("stepChannelId")
                        if (notificationChannel.importance == NotificationManager.IMPORTANCE_NONE) {
                            return enabled
                        }
                    }
                }
            }
            enabled = notifyEnabled
        }
        return enabled
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Starts the shared "main" DialogPool that the show methods queue their dialogs into.
        DialogPools.get("main").start()
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd(WalkFragment::class.java.simpleName) //友盟页面结束打点
        isActive = false
        toggleAnimations(false)
    }

    override fun onResume() {
        super.onResume()
        MobclickAgent.onPageStart(WalkFragment::class.java.simpleName) //友盟页面开始打点
        toggleAnimations(true)
        Logger.tag("WalkFragment")
            .d("onResume")
        // Sends the part after the first '#' of the channel info on every resume; "a#b#c" sends
        // "b", and a value without '#' sends nothing.
        Constants.channelInfo().split("#").let {
            if (it.size > 1) {
                viewModel.updateChannel(it[1])
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // cancel is wrapped because timer is lateinit and may not have been set if onFirstLoad
        // never ran.
        try {
            timer.cancel()
        } catch (e: Exception) {
            ErrorLog.error(e)
        }
        if (::connection.isInitialized) {
            BaseActivity.appContext().unbindService(connection)
        }
    }

    /**
     * Drops the observers listed here, cancels and clears every collected animator and removes a
     * pending step refresh, so nothing touches views that no longer exist. Observers not listed
     * stay tied to the fragment's own lifecycle.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        viewModel.taskLiveData().removeObservers(this)
        viewModel.rewardLiveData().removeObservers(this)
        viewModel.exchangeCoinLiveData().removeObservers(this)
        viewModel.canExchangeCoinLiveData().removeObservers(this)
        viewModel.randomCoinLiveData().removeObservers(this)
        viewModel.addCoinLiveData().removeObservers(this)
        viewModel.floatRedPackageLiveData().removeObservers(this)
        viewModel.floatAddCoinLiveData().removeObservers(this)

        pauseOrCancelAnimators(false, true)
        txt_walk_number?.removeCallbacks(stepRefreshTask)
    }

    /**
     * Runs on a background coroutine. When pushStatus is not 0 it requests a task refresh with
     * firstEntrance false, so no newcomer dialog comes from it.
     */
    fun pushRGCS() {
        GlobalScope.launch {
            if (Constants.pushStatus() != 0) {
                requestMainRefresh(false)
            }
        }
    }

    override fun onInvisible() {
        super.onInvisible()
        isActive = false
        toggleAnimations(false)
    }

    /**
     * 首页露出时需要刷新金币动画
     */
    override fun onVisible() {
        // Reports the "dd_s" page show on each return to visibility.
        super.onVisible()
        EventReporter.reportDdP("dd_s")
        if (btn_walk_coin.text == "步数兑换金币") {
        }
        toggleAnimations(true)
    }

    /**
     * 把前台收到的步数交给 onStepServiceNotify 处理
     */
    inner class StepRefreshTask : Runnable {
        /**
         * mCurrentStep is read when the task runs, so several posts made before it runs use only
         * the latest step.
         */
        override fun run() {
            onStepServiceNotify(mCurrentStep)
        }
    }

    /**
     * Written by the step listener, which may run off the main thread, and read on the main
     * thread. The -1 start value ensures that the first real reading, 0 included, counts as a
     * change.
     */
    @Volatile
    var mCurrentStep: Long = -1L

}

/**
 * Default max for updateStepProgress.
 */
private const val MAX_STEPS = 10000
