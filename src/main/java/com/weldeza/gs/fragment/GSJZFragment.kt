/*
 * Shows the day's step count with distance, time and calories derived from it, a four-page picture
 * pager, a list of workout records and the top three of a ranking, all fed by LiveData on a
 * HwRunViewModel shared with the host activity. On first load it starts and binds
 * TodayStepService. Once the service connects, it records a baseline step reading and starts a
 * tick every three seconds through a Handler. Each tick reads the service's step count, shows a
 * speed from the increase since the last tick and saves the new total through the view model. The
 * ticks, the service callback and the stepCount observer share lastSteps, initialSteps and
 * totalSteps, and onDestroy stops the ticks before unbinding.
 */
package com.weldeza.gs.fragment

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.IBinder
import android.os.Message
import android.os.RemoteException
import android.telephony.TelephonyManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.ScrollView
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.ViewPager

import com.base.common.BaseActivity
import com.base.common.BaseFragment
import com.weldeza.gs.R
import com.weldeza.gs.adapter.KotlinDataAdapter
import com.weldeza.gs.adapter.ManyPictureAdapter
import com.weldeza.gs.bean.RankEntity
import com.weldeza.gs.bean.RecordEntity
import com.weldeza.gs.modle.HwRunViewModel
import com.weldeza.module.walk.core.ISportStepInterface
import com.weldeza.module.walk.core.SportStepJsonUtils
import com.weldeza.module.walk.core.TodayStepService

import com.bumptech.glide.Glide

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class GSJZFragment : BaseFragment() {

    private var stepService: ISportStepInterface? = null
    /**
     * Scoped to the host activity, so fragments of the same activity share one instance; the first
     * access needs the fragment to be attached.
     */
    private val viewModel: HwRunViewModel by lazy {
        ViewModelProviders.of(activity!!).get(HwRunViewModel::class.java)
    }
    /**
     * Index of the pager page shown; the arrow buttons keep it between 0 and 3.
     */
    private var currentPage: Int = 0
    /**
     * Latest step reading taken from the service; each tick measures its increase against this
     * value.
     */
    private var lastSteps = 0L
    /**
     * Reading at service connection, so lastSteps minus initialSteps is the number of steps walked
     * since binding.
     */
    private var initialSteps = 0L
    /**
     * Last value from stepCount, to which updateSpeed adds each positive increase before saving
     * it.
     */
    private var totalSteps = 0L
    /**
     * The connection and the context it was bound on are kept so onDestroy can unbind from that
     * same context.
     */
    private var connection: ServiceConnection? = null
    private var boundContext: Context? = null

    /**
     * Runs both when the fragment is hidden and when it is shown, resetting the scroll and
     * reloading the records each time.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        view!!.findViewById<ScrollView>(R.id.gs_jz_view).smoothScrollTo(0, 0)
        viewModel.loadRecordList()
    }

    // 数据格式化
    fun formatDuration(s: String): String {
        // Parsed as a double and truncated, so "125.7" becomes 125; any text that fails to parse
        // counts as 0 seconds.
        val seconds = try {
            s.toDouble().toLong()
        } catch (e: Throwable) {
            0L
        }
        // For example, 3725 seconds gives 1 hour, 2 minutes and 5 seconds, shown as "1:02:05";
        // hours are not zero-padded.
        val hours = seconds / 3600
        val minutes = (seconds % 3600) / 60
        val remainingSeconds = seconds % 60

        val formattedHours = hours.toString()
        val formattedMinutes = if (minutes >= 10) "$minutes" else "0$minutes"
        val formattedSeconds = if (remainingSeconds >= 10) "$remainingSeconds" else "0$remainingSeconds"

        return "$formattedHours:$formattedMinutes:$formattedSeconds"
    }

    /**
     * Built with a Callback and no Looper, so it posts to the looper of the thread that constructs
     * the fragment.
     */
    private val handler = Handler(StepHandlerCallback())
    private var isActive = true  // 标志位判断 Fragment 是否激活

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        view!!.findViewById<ImageView>(R.id.gs_jz_btn_rank).setOnClickListener {
            router.navigate("/rr_gs/gs_rank", mapOf("title" to "今日走路排行榜"))
        }
        view!!.findViewById<LinearLayout>(R.id.gs_dd_btn_clock).setOnClickListener {
            router.navigate("/rr_gs/gs_clock")
        }
        // Four pages are built here, and the arrow handlers below use 3 as the last index to
        // match.
        val urlList = resources.run {
            arrayListOf(
                getString(R.string.ags_jz_text0),
                getString(R.string.ags_jz_text1),
                getString(R.string.ags_jz_text2),
                getString(R.string.ags_jz_text3)
            )
        }
        view!!.findViewById<ViewPager>(R.id.gs_jz_vp).adapter = ManyPictureAdapter(activity!!, urlList)
        view!!.findViewById<ViewPager>(R.id.gs_jz_vp).currentItem = (currentPage % urlList.size)
        view!!.findViewById<TextView>(R.id.gs_jz_vp_forward).setOnClickListener {
            // Going back clamps at page 0. The next arrow turns orange because a later page
            // exists, and the back arrow turns gray once page 0 is reached.
            currentPage--
            if (currentPage < 0) currentPage = 0
            view!!.findViewById<TextView>(R.id.gs_jz_vp_next).setTextColor(resources.getColor(R.color.color_F96600))
            if (currentPage == 0) {
                view!!.findViewById<TextView>(R.id.gs_jz_vp_forward).setTextColor(resources.getColor(R.color.gray))
            }
            view!!.findViewById<ViewPager>(R.id.gs_jz_vp).currentItem = currentPage
        }

        view!!.findViewById<TextView>(R.id.gs_jz_vp_next).setOnClickListener {
            // Mirror of the back arrow: clamps at page 3 and grays the next arrow there.
            currentPage++
            if (currentPage > 3) currentPage = 3
            view!!.findViewById<TextView>(R.id.gs_jz_vp_forward).setTextColor(resources.getColor(R.color.color_F96600))
            if (currentPage == 3) {
                view!!.findViewById<TextView>(R.id.gs_jz_vp_next).setTextColor(resources.getColor(R.color.gray))
            }
            view!!.findViewById<ViewPager>(R.id.gs_jz_vp).currentItem = currentPage
        }

        // Every emission builds a new layout manager and adapter from the full list instead of
        // updating the existing one.
        viewModel.recordList.observe(this, Observer { t ->
            val layoutManager = LinearLayoutManager(activity)
            view!!.findViewById<RecyclerView>(R.id.gs_jz_rank_list).layoutManager = layoutManager
            val adapter = KotlinDataAdapter.Builder<RecordEntity>()
                .setItems(t).setLayoutId(R.layout.item_record)
                .setItemBind { itemView, itemData ->
                    itemView.findViewById<TextView>(R.id.gs_jz_time).text = itemData.date
                    itemView.findViewById<TextView>(R.id.gs_run_distance).text = itemData.kilometres
                    itemView.findViewById<TextView>(R.id.gs_run_time).text = formatDuration(itemData.duration)
                    itemView.findViewById<TextView>(R.id.gs_run_kcal).text = itemData.calories
                }.build()
            view!!.findViewById<RecyclerView>(R.id.gs_jz_rank_list).adapter = adapter

            view!!.findViewById<ScrollView>(R.id.gs_jz_view).smoothScrollTo(0, 0)
        })

        viewModel.stepCount.observe(this, Observer { step ->
            val runningSteps = lastSteps - initialSteps
            view!!.findViewById<TextView>(R.id.gs_jz_step).text = "$step"
            view!!.findViewById<TextView>(R.id.gs_run_distance).text = SportStepJsonUtils.getDistanceByStep(runningSteps)
            view!!.findViewById<TextView>(R.id.gs_run_time).text = SportStepJsonUtils.getTimeByStep(runningSteps)
            view!!.findViewById<TextView>(R.id.gs_run_kcal).text = SportStepJsonUtils.getCalorieByStep(runningSteps)
            // The bar is capped at 4000.
            view!!.findViewById<ProgressBar>(R.id.gs_jz_progress).progress = if (step > 4000) 4000 else step.toInt()
            totalSteps = step
        })

        // Seeds the total from any value already held, or 0 when there is none.
        totalSteps = viewModel.stepCount.value ?: 0

        // Reads entries 0 to 2, so a list with fewer than three ranks throws an index error.
        viewModel.rankList.observe(this, Observer<List<RankEntity>> {
            Glide.with(activity!!).load(it[0].headimgurl).into(view!!.findViewById<ImageView>(R.id.gs_run_img1))
            Glide.with(activity!!).load(it[1].headimgurl).into(view!!.findViewById<ImageView>(R.id.gs_run_img2))
            Glide.with(activity!!).load(it[2].headimgurl).into(view!!.findViewById<ImageView>(R.id.gs_run_img3))
            view!!.findViewById<TextView>(R.id.gs_run_name1).text = it[0].nickname
            view!!.findViewById<TextView>(R.id.gs_run_name2).text = it[1].nickname
            view!!.findViewById<TextView>(R.id.gs_run_name3).text = it[2].nickname
        })

        // These only start the loads; their results arrive through the observers registered above.
        viewModel.loadRankList()
        viewModel.getStoredStep()
    }

    override fun needsStatusBarPadding(): Boolean {
        return false
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.gs_jz_fragment, container, false)
    }

    companion object {
        /**
         * The tick interval is three seconds, and MSG_TICK is the only message type the callback
         * acts on.
         */
        private const val DELAY_MILLIS = 3000L
        private const val MSG_TICK = 0
        fun newInstance(): GSJZFragment {
            return GSJZFragment()
        }
    }

    override fun onDestroy() {
        // Pending ticks are removed first, because each tick reschedules itself and would
        // otherwise keep running after destruction.
        handler.removeMessages(MSG_TICK)
        connection?.let { boundContext?.unbindService(it) }
        connection = null
        boundContext = null
        super.onDestroy()
    }

    /**
     * The speed is the tick's step increase times 0.72. An increase of 10 steps shows "7.20"; an
     * increase of 0 shows "0.00" and saves nothing.
     */
    private fun updateSpeed(delta: Long = 0) {
        if (isActive) {
            // 根据步数增量计算速度
            view?.findViewById<TextView>(R.id.running_speed)?.text =
                String.format("%.2f", (delta * 0.6 * 1.2))

            if (delta > 0) {
                viewModel.saveStep(totalSteps + delta)
            }
        }
    }

    inner class StepHandlerCallback : android.os.Handler.Callback {
        override fun handleMessage(msg: Message): Boolean {
            when (msg.what) {
                MSG_TICK -> {
                    // Steps are read only once the service has connected. A RemoteException reads
                    // as 0, which fails the check below whenever lastSteps is positive.
                    stepService?.run {
                        val currentSteps = try {
                            stepService!!.getCurrentTimeSportStep().toLong()
                        } catch (e: RemoteException) {
                            0L
                        }

                        // A reading lower than the previous one, such as after a counter reset, is
                        // ignored, and lastSteps keeps its old value.
                        if (currentSteps >= lastSteps) {
                            val stepsDelta = currentSteps - lastSteps
                            updateSpeed(stepsDelta)
                            lastSteps = currentSteps
                        }
                    }
                    // The tick is rescheduled whether or not the service was available, so the
                    // loop runs until onDestroy removes it.
                    handler.sendEmptyMessageDelayed(MSG_TICK, DELAY_MILLIS)
                }
                else -> {}
            }
            // Returning false lets the Handler's own handleMessage run as well.
            return false
        }
    }

    /**
     * Resuming repeats the same scroll reset and record reload as the other visibility hooks.
     */
    override fun onResume() {
        super.onResume()
        view!!.findViewById<ScrollView>(R.id.gs_jz_view).smoothScrollTo(0, 0)
        viewModel.loadRecordList()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        view!!.findViewById<ScrollView>(R.id.gs_jz_view).smoothScrollTo(0, 0)
        viewModel.loadRecordList()
    }

    override fun onResumeVisible() {
        super.onResumeVisible()
        view!!.findViewById<ScrollView>(R.id.gs_jz_view).smoothScrollTo(0, 0)
        viewModel.loadRecordList()
    }

    override fun onFirstLoad() {
        super.onFirstLoad()
        // The same intent is used to start and to bind the service, and it carries the
        // hideNotification extra.
        val intent = Intent(BaseActivity.activity2, TodayStepService::class.java).apply {
            putExtra("hideNotification", true)
            action = TelephonyManager.ACTION_RESPOND_VIA_MESSAGE
        }
        // From Android O, a service started while the app may be in the background must be started
        // as a foreground service.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            BaseActivity.activity2.startForegroundService(intent)
        } else {
            BaseActivity.activity2.startService(intent)
        }
        BaseActivity.activity2.bindService(
            intent,
            object : ServiceConnection {
                override fun onServiceConnected(name: ComponentName, service: IBinder) {
                    // Switches to the main thread so the step fields and the handler are touched
                    // on the same thread as the ticks.
                    GlobalScope.launch(Dispatchers.Main) {
                        stepService = ISportStepInterface.Stub.asInterface(service)
                        try {
                            val currentSteps = stepService!!.getCurrentTimeSportStep().toLong()

                            // Only a positive reading becomes the baseline; a reading of 0 leaves
                            // both fields at their previous values.
                            if (currentSteps > 0) {
                                lastSteps = currentSteps
                                initialSteps = currentSteps
                            }
                        } catch (e: RemoteException) {
                            e.printStackTrace()
                        }
                        // The first tick comes three seconds after the connection, once the
                        // baseline has been set.
                        handler.sendEmptyMessageDelayed(MSG_TICK, DELAY_MILLIS)
                    }
                }
                override fun onServiceDisconnected(name: ComponentName) {}
            }.also { connection = it; boundContext = BaseActivity.activity2 },
            Context.BIND_AUTO_CREATE
        )
    }
}
