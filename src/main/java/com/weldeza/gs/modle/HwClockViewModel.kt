/*
 * Keeps seven daily check-in items in SharedPreferences as Gson JSON and publishes them through
 * clockLiveData. loadClocks must run first: it builds defaults or restores the saved list,
 * clearing streaks and check-ins as time passes. clockIn then changes the list clockLiveData holds
 * in place, posts it and saves it under spClockKey.
 */
package com.weldeza.gs.modle

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.base.common.Custom
import com.base.common.util.ToastUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.weldeza.gs.bean.ClockEntity
import android.text.TextUtils as StringUtil
import lib.tools.time.util.DateUtil
import configs.getSp
import java.util.Date

class HwClockViewModel : ViewModel() {
    val clockLiveData = MutableLiveData<List<ClockEntity>>()
    /**
     * Default item names; index i is passed as the first ClockEntity argument and also picks the
     * name.
     */
    val defaultClockNames = listOf(
        "每日打卡", "不喝碳酸饮料", "吃水果", "吃早饭", "运动", "多喝水", "早睡"
    )
    val spClockKey="SP_CLOCK_LIST"

    fun loadClocks() {
        val savedClocksJson = getSp(Custom.lazyInstance).getString(spClockKey, "")
        // A missing or empty stored string means nothing has been saved, so seven unchecked items
        // with time 0 and streak 0 are built.
        val isUpdate= StringUtil.isEmpty(savedClocksJson)

        var list: MutableList<ClockEntity>

        if (isUpdate) {
            list = mutableListOf<ClockEntity>()
            for (i in 0..6) {
                list.add(ClockEntity(i, defaultClockNames[i], false, 0L,0))
            }
        } else {
            val savedClocks: List<ClockEntity>? =
                Gson().fromJson<List<ClockEntity>>(savedClocksJson, object :
                    TypeToken<List<ClockEntity?>?>() {}.type)
            val initialClocks: List<ClockEntity>
            // A saved value that parses to null or to an empty list is treated like nothing saved.
            if (savedClocks == null || savedClocks.isEmpty()) {
                // 初始化7个打卡项
                val defaultClocks = mutableListOf<ClockEntity>()
                for (i in 0..6) {
                    defaultClocks.add(ClockEntity(i, defaultClockNames[i], false, 0L,0))
                }
                initialClocks = defaultClocks
            } else {
                // 更新时间逻辑
                for (clock in savedClocks) {
                    // A gap over 86,400,000 ms breaks the streak; for example, a check-in at 10:00
                    // yesterday read at 11:00 today resets continuTime to 0.
                    if (System.currentTimeMillis() - clock.lastClockTime > 24 * 60 * 60 * 1000) { // 超过一天
                        clock.continuTime = 0
                    }
                    // The flag stays set only while the current time has not passed the stored
                    // lastClockTime, which clockIn takes from DateUtil.getDayLastTime.
                    if (System.currentTimeMillis() > clock.lastClockTime) {
                        clock.isclock = false
                    }
                }
                initialClocks = savedClocks
            }
            clockLiveData.postValue(initialClocks)
            return
        }

        clockLiveData.postValue(list)
    }

    fun clockIn(position: Int) {
        // If no list has been posted yet, nothing is checked in and the already-checked message is
        // shown.
        val clocks = clockLiveData.value
        val clock = clocks?.get(position)
        if (clock != null && !clock.isclock) {
            ToastUtils.toast("打卡成功")
            clock.isclock = true
            // 更新打卡时间和连续打卡次数
            val formatDate = DateUtil.getDayLastTime(Date())
            val todayClock = formatDate.time
            // A default lastClockTime of 0 gives a huge gap, so the first check-in sets the streak
            // to 1; a check-in the following day adds 1 instead.
            if (todayClock - clock.lastClockTime > 24 * 60 * 60 * 1000) { // 如果不是连续打卡，重置连续次数
                clock.continuTime = 1
            } else {
                clock.continuTime += 1
            }
            clock.lastClockTime = todayClock
            // The same mutated list is posted and then serialised, so the stored JSON matches what
            // observers receive.
            clockLiveData.postValue(clocks)
            val clocksJson = Gson().toJson(clocks)
            val editor = getSp(Custom.lazyInstance).edit()
            editor.putString(spClockKey , clocksJson.toString())
            editor.apply()
        } else {
            ToastUtils.toast("当天已打卡，明天再来吧~")
        }
    }
}
