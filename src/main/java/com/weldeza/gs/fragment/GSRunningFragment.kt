/*
 * Tracks a running session: it starts and binds a step-counting service, polls it for the current
 * step count, and shows the elapsed time, distance, calories and a speed figure. When the service
 * connects it sets the starting step count and schedules a Handler poll every three seconds. Each
 * poll turns the rise in steps into a delta, which is saved to an activity-scoped view model; an
 * observer on that model then redraws distance and calories. A coroutine adds one second per tick
 * while the session is running. The shared `running` flag pauses both the timer and step saving,
 * and onDestroy cancels polling, the ticker and the binding.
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
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.lifecycle.ViewModelProviders

import com.alibaba.android.arouter.facade.annotation.Route
import com.base.common.BaseActivity
import com.base.common.BaseFragment
import com.weldeza.gs.R
import com.weldeza.gs.modle.HwRunViewModel
import com.weldeza.module.walk.core.ISportStepInterface
import com.weldeza.module.walk.core.SportStepJsonUtils
import com.weldeza.module.walk.core.TodayStepService

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

@Route(path = "/rr_gs/gs_running")
class GSRunningFragment:BaseFragment() {

    companion object {
        private const val MSG_UPDATE_STEPS = 0
        /**
         * Both the delay before the first poll and the gap between later polls.
         */
        private const val UPDATE_INTERVAL_MS = 3_000L


        /**
         * Builds a fragment with no arguments.
         */
        fun create2(): GSRunningFragment {
           return GSRunningFragment()
        }
    }

    // ── State ─────────────────────────────────────────────────────────────────
    private val viewModel: HwRunViewModel by lazy {
        // Scoped to the activity, so the step total outlives this fragment; `activity!!` throws if
        // the fragment is not attached on first access.
        ViewModelProviders.of(activity!!)[HwRunViewModel::class.java]
    }
    private var stepService: ISportStepInterface? = null
    private var serviceConnection: ServiceConnection? = null
    /**
     * Kept so that unbinding in onDestroy uses the same context that bound the service.
     */
    private var boundContext: Context? = null
    /** Latest raw step count from the step service */
    private var currentStep: Long = 0L
    /** Step count at session start — used to compute the delta */
    private var startStep: Long = 0L
    /** Accumulated step total tracked by the view model */
    private var recordedSteps: Long = 0L

    /** Elapsed time ticker, cancelled in onDestroy */
    private var timerJob: Job? = null

    /**
     * Handler(Callback) uses the looper of the thread that builds the fragment, so polls run on
     * that thread.
     */
    private val handler = Handler(MessageCallback())

    /**
     * Read by the timer and updateStepCount; set by the pause and resume buttons.
     */
    private var running = true

    // ── Lifecycle ─────────────────────────────────────────────────────────────

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.gs_running_fragment,container,false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // ── Observe step count ────────────────────────────────────────────────
        viewModel.stepCount.observe(this) { steps ->
            val word=(currentStep-startStep)
            val running_long=requireView().findViewById<TextView>(R.id.running_long)
            running_long.text = SportStepJsonUtils.getDistanceByStep(word)
            val running_kcal=requireView().findViewById<TextView>(R.id.running_kcal)
            running_kcal.text =SportStepJsonUtils.getCalorieByStep(word)
            // Keeps the base for the next saveStep in line with the latest saved total.
            recordedSteps = steps
        }
        // Sets the base now instead of waiting for the observer's first call; 0 if nothing is
        // saved yet.
        recordedSteps = viewModel.stepCount.value ?: 0L

        // ── Coroutine: elapsed time ticker ───────────────────────────────────
        var elapsed = 0L
        timerJob = GlobalScope.launch(Dispatchers.Main) {
            while (isActive) {
                delay(1_000)
                // While paused the loop keeps waking but adds nothing, so after five running ticks
                // the ticker shows 5000 ms however long the pause lasted.
                if (running) {
                    elapsed += 1000
                    val running_time=view?.findViewById<TextView>(R.id.running_time)
                    running_time?.text = SportStepJsonUtils.getTimeByTime(elapsed)
                }
            }
        }

        // ── UI listeners ──────────────────────────────────────────────────────
        val running_suspend=requireView().findViewById<ImageView>(R.id.running_suspend)

        // Pause swaps the pause icon for resume and stop and clears `running`.
        running_suspend.setOnClickListener {
            val running_suspend=requireView().findViewById<ImageView>(R.id.running_suspend)
            running_suspend.visibility=View.GONE
            val running_goon=requireView().findViewById<ImageView>(R.id.running_goon)
            running_goon.visibility=View.VISIBLE
            val running_stop=requireView().findViewById<ImageView>(R.id.running_stop)
            running_stop.visibility=View.VISIBLE
            running = false
        }

        // Resume restores the pause icon, hides resume and stop, and sets `running` again.
        requireView().findViewById<ImageView>(R.id.running_goon).setOnClickListener {
            val running_suspend=requireView().findViewById<ImageView>(R.id.running_suspend)
            running_suspend.visibility=View.VISIBLE
            val running_goon=requireView().findViewById<ImageView>(R.id.running_goon)
            running_goon.visibility=View.GONE
            val running_stop=requireView().findViewById<ImageView>(R.id.running_stop)
            running_stop.visibility=View.GONE
            running = true
        }

        requireView().findViewById<ImageView>(R.id.running_stop).setOnClickListener {
            router.back()
        }
    }

    override fun onFragmentFirstVisible() {
        super.onFragmentFirstVisible()
        val ctx1 = BaseActivity.activity2
        // ── Start & bind step service ─────────────────────────────────────────
        val intent = Intent(ctx1, TodayStepService::class.java)
        intent.putExtra("hideNotification", true)
        // The service receives both the flag extra and this action; the same intent is also used
        // for binding below.
        intent.action = TelephonyManager.ACTION_RESPOND_VIA_MESSAGE
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ctx1.startForegroundService(intent)
        } else {
            ctx1.startService(intent)
        }

        val connection = object : ServiceConnection {
            override fun onServiceConnected(name: ComponentName, service: IBinder) {
                GlobalScope.launch(Dispatchers.Main) {
                    stepService = ISportStepInterface.Stub.asInterface(service)
                    try {
                        // Only a positive reading sets the baseline; on 0 or a RemoteException the
                        // first poll sets it instead.
                        val step = stepService?.getCurrentTimeSportStep()?.toLong() ?: 0L
                        if (step > 0) {
                            currentStep = step
                            startStep = step
                        }
                    } catch (e: RemoteException) {
                        e.printStackTrace()
                    }
                    // Starts the poll chain; each poll schedules the next one, so polling keeps
                    // going until onDestroy removes the message.
                    handler.sendEmptyMessageDelayed(MSG_UPDATE_STEPS, UPDATE_INTERVAL_MS)
                }
            }
            override fun onServiceDisconnected(name: ComponentName) {
            }
        }
        serviceConnection = connection
        boundContext = ctx1
        ctx1.bindService(intent, connection, Context.BIND_AUTO_CREATE)

        // back button
        requireView().findViewById<Toolbar>(R.id.toolbar).setNavigationOnClickListener { router.back() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onDestroy() {
        // 0 is MSG_UPDATE_STEPS, so this drops the pending poll and ends the chain.
        handler.removeMessages(0)
        timerJob?.cancel()
        // Skipped when the service was never bound.
        serviceConnection?.let { boundContext?.unbindService(it) }
        serviceConnection = null
        boundContext = null
        super.onDestroy()
    }

    // ── Handler ───────────────────────────────────────────────────────────────

    private inner class MessageCallback : Handler.Callback {
        override fun handleMessage(msg: Message): Boolean {
            if (msg.what == MSG_UPDATE_STEPS) {
                if (stepService != null) {
                    // A RemoteException counts as 0, which is below any nonzero currentStep and is
                    // therefore ignored.
                    val fetched = try {
                        stepService?.getCurrentTimeSportStep()?.toLong() ?: 0L
                    } catch (e: RemoteException) {
                        0L
                    }
                    when {
                        // Until a reading arrives this sets the baseline; if 0 is returned again,
                        // the first nonzero reading becomes startStep.
                        currentStep == 0L -> {
                            currentStep = fetched
                            startStep = fetched
                        }
                        // If currentStep is 1200 and fetched is 1215, the delta is 15, the saved
                        // total rises by 15 and currentStep becomes 1215; a lower reading matches
                        // neither case and leaves the state unchanged.
                        fetched >= currentStep -> {
                            val delta = fetched - currentStep
                            updateStepCount(delta)
                            currentStep = fetched
                        }
                    }
                }
                handler.sendEmptyMessageDelayed(MSG_UPDATE_STEPS, UPDATE_INTERVAL_MS)
            }
            // Returning false lets the Handler run its own handleMessage as well.
            return false
        }
    }

    // ── Step update ───────────────────────────────────────────────────────────

    private fun updateStepCount(delta: Long = 0L) {
        // While paused, deltas are still consumed, because the caller advances currentStep, but
        // they are neither shown nor saved.
        if (running) {
            val running_speed=view?.findViewById<TextView>(R.id.running_speed)
            // Speed is delta × 0.6 × 1.2 to two decimals, so a delta of 10 shows "7.20".
            running_speed?.text = String.format(
                "%.2f",
                (delta * 0.6 * 1.2)
            )
            // Saving only positive deltas avoids writing an unchanged total every three seconds.
            if (delta > 0L) {
                viewModel.saveStep(recordedSteps + delta)
            }
        }
    }
}
