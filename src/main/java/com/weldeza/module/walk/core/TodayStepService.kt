/*
 * Through the binder, a bound client reads today's stored count, sets initStep and registers one
 * listener. All count state sits in three preference keys that are written together on each
 * reading. A count stored under another day reads as 0. Service creation, each start command, a
 * new initStep and each reading all call notifyForeground, which rebuilds the single ongoing
 * notification.
 */
package com.weldeza.module.walk.core

import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.Service
import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.os.Build
import android.os.IBinder
import lib.base.common.log.Logger
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Counts today's steps from the step counter sensor in the foreground. The sensor gives the steps
 * since boot; each reading adds its rise over the last one to the day's count, which starts at 0
 * on a new day and is kept in the "today_step" preferences across restarts.
 */
class TodayStepService : Service(), SensorEventListener {
    /**
     * Lazy, so the preferences are opened on first use, after the service has its context.
     */
    private val prefs by lazy { getSharedPreferences("today_step", Context.MODE_PRIVATE) }
    private var sensorManager: SensorManager? = null
    private var listener: IWalkStepListener? = null
    /**
     * Used only in the notification title. Neither getCurrentTimeSportStep nor the listener adds
     * it.
     */
    private var initStep = 0L

    private val binder = object : ISportStepInterface.Stub() {
        // Returns the stored count, or 0 when the stored day is not today.
        override fun getCurrentTimeSportStep(): Int = todaySteps().toInt()

        override fun setInitStep(step: Long) {
            initStep = step
            // Rebuilds the title so it shows the new base.
            notifyForeground()
        }

        override fun setWalkReceiveNotify(listener: IWalkStepListener?) {
            // Only one listener is kept: a new one replaces the old, and null clears it.
            this@TodayStepService.listener = listener
        }
    }

    override fun onCreate() {
        super.onCreate()
        // Calls startForeground at once, so the service is in the foreground before any reading
        // arrives.
        notifyForeground()
        sensorManager = getSystemService(Context.SENSOR_SERVICE) as SensorManager
        val counter = sensorManager?.getDefaultSensor(Sensor.TYPE_STEP_COUNTER)
        // Without a counter sensor the count never moves, and the title shows initStep plus
        // whatever count is stored for today.
        if (counter == null) {
            Logger.tag(TAG).i("no step counter sensor")
        } else {
            sensorManager?.registerListener(this, counter, SensorManager.SENSOR_DELAY_NORMAL)
        }
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        notifyForeground()
        // START_STICKY asks the system to recreate the service after killing it; the count then
        // continues from the preferences.
        return START_STICKY
    }

    override fun onBind(intent: Intent?): IBinder = binder

    override fun onDestroy() {
        sensorManager?.unregisterListener(this)
        // Cleared so no listener is called after destruction.
        listener = null
        super.onDestroy()
    }

    override fun onSensorChanged(event: SensorEvent) {
        if (event.sensor?.type != Sensor.TYPE_STEP_COUNTER) return
        // The counter is a float of steps since boot, truncated to a Long.
        val counter = event.values[0].toLong()
        val today = day()
        var steps = todaySteps()
        // -1 means no counter has been stored yet.
        val last = prefs.getLong(KEY_LAST_COUNTER, -1L)
        when {
            // A new day, or no stored day at all, starts at 0 with this reading as the baseline.
            // If yesterday ended at 5000 and today's first reading is 5200, today stays 0 and 5200
            // is stored.
            prefs.getString(KEY_DAY, "") != today -> steps = 0
            // The normal case: last 5200 and counter 5230 add 30.
            last in 0..counter -> steps += counter - last
            // a lower count than before: the device restarted and its counter began again
            else -> steps += counter
        }
        // The day, the baseline and the total are saved in one edit, so the next reading compares
        // against this counter.
        prefs.edit().putString(KEY_DAY, today).putLong(KEY_LAST_COUNTER, counter).putLong(KEY_STEPS, steps).apply()
        notifyForeground()
        try {
            // A failing listener call is logged and the count is still kept. The listener gets
            // steps without initStep.
            listener?.onStepChanged(steps)
        } catch (e: Exception) {
            Logger.tag(TAG).e(e)
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {}

    private fun todaySteps(): Long =
        if (prefs.getString(KEY_DAY, "") == day()) prefs.getLong(KEY_STEPS, 0L) else 0L

    /**
     * Uses the local date as "yyyy-MM-dd" text, so the count resets at local midnight.
     */
    private fun day() = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())

    private fun notifyForeground() {
        val manager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        val builder = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Needed from Android O on; creating a channel whose id already exists does not add a
            // second channel.
            manager.createNotificationChannel(NotificationChannel(CHANNEL_ID, "计步", NotificationManager.IMPORTANCE_LOW))
            Notification.Builder(this, CHANNEL_ID)
        } else {
            @Suppress("DEPRECATION")
            Notification.Builder(this)
        }
        // Uses the app icon, or a system icon when the app has none (0). The title adds the base,
        // so 3000 plus 1200 shows 4200.
        val notification = builder.setSmallIcon(applicationInfo.icon.takeIf { it != 0 } ?: android.R.drawable.ic_menu_directions)
            .setContentTitle("今日步数 ${initStep + todaySteps()}")
            .setOngoing(true)
            .build()
        // The same id every time, so the one notification is replaced rather than stacked.
        startForeground(NOTIFICATION_ID, notification)
    }

    companion object {
        private const val TAG = "TodayStepService"
        private const val CHANNEL_ID = "stepChannelId"
        private const val NOTIFICATION_ID = 1000
        private const val KEY_DAY = "day"
        private const val KEY_LAST_COUNTER = "last_counter"
        private const val KEY_STEPS = "steps"
    }
}
