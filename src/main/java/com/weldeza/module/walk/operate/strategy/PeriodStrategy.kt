/*
 * Polls the local time of day in a coroutine and shows a dialog through doShow when a configured
 * window is open and checker.canShow agrees. Times are "HH:mm:ss" strings turned into seconds
 * since midnight and compared with the current second. The loop ends once the time is past the
 * latest end_time or no later window is left. awaitForShow, isStopped, destory and stop come from
 * AbstractStrategy.
 */
package com.weldeza.module.walk.operate.strategy

import androidx.fragment.app.Fragment

import lib.base.common.log.Logger
import app.operate.check.OperateCondition

import com.weldeza.module.walk.data.OperateEntity

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

class PeriodStrategy(private val config: List<OperateEntity>, private var fragment: Fragment, private val checker: OperateCondition) :
    AbstractStrategy() {
    private val dateFormat = SimpleDateFormat("HH:mm:ss", Locale.getDefault())

    /**
     * Seconds since local midnight, for example 13:05:30 gives 13*3600 + 5*60 + 30 = 47130.
     */
    private fun currentSeconds(): Int {
        val calendar = Calendar.getInstance()
        return calendar.get(Calendar.HOUR_OF_DAY)*60*60 + calendar.get(Calendar.MINUTE)*60 +calendar.get(Calendar.SECOND)
    }

    private  fun inRange(time:Int, target:OperateEntity):Boolean{
        val startSec = toSeconds(target.start_time)
        val endSec = toSeconds(target.end_time)
        // Both bounds are inclusive: with a window from 10:00:00 (36000) to 10:30:00 (37800), both
        // 36000 and 37800 count as inside.
        return startSec <= time && endSec >= time
    }

    /**
     * Only the hour, minute and second of the parsed value are read, so the result is on the same
     * scale as currentSeconds.
     */
    private fun toSeconds(time: String): Int {
        val calendar = Calendar.getInstance()
        calendar.time = dateFormat.parse(time)
        return calendar.get(Calendar.HOUR_OF_DAY)*60*60 + calendar.get(Calendar.MINUTE)*60 +calendar.get(Calendar.SECOND)
    }

    override fun start() {
        launch sub@{
            do {
                if (!isActive) return@sub
                if (isStopped()) return@sub
                // The delay comes before any check, so the first check runs about one second after
                // start.
                delay(1000)
                val current = currentSeconds()
                Logger.DebugLog.withTag("OperateDialog").log("${Thread.currentThread().name}")
                // The entry with the greatest end_time decides whether any window is still ahead.
                // An empty config skips this exit.
                config.maxByOrNull { toSeconds(it.end_time) }?.let {
                    if (current > toSeconds(it.end_time)) {//当前时间大于所有配置的结束时间，退出
                        Logger.DebugLog.withTag("OperateDialog").log("当前时间 $current 比最大结束时间 ${it.end_time} 大，不弹窗")
                        destory()
                        return@sub
                    }
                }

                // Entries with is_receive equal to 1 are left out, and the rest are ordered by
                // start time.
                val list = config.sortedBy { toSeconds(it.start_time) }.filter {it.is_receive!=1}

                list.forEach {
                        if (inRange(current, it)){//当前时间位于配置时间段
                            Logger.DebugLog.withTag("OperateDialog").log("当前时间 $current 在 ${it.start_time}-${it.end_time}时间段内弹窗")
                            // The block returns false when the checker refuses or the coroutine is
                            // inactive. It returns true otherwise, including when the strategy is
                            // already stopped.
                            awaitForShow {
                                if (!isStopped()) {
                                    if (checker.canShow()&&isActive)
                                        doShow(fragment, it)
                                    else
                                        return@awaitForShow false
                                }
                                true
                            }
                        }
                    }
                // Picks the earliest entry whose start is still ahead: at 09:00:00, with windows
                // starting at 10:00:00 and 14:00:00, the 10:00:00 one is picked.
                val last:OperateEntity? =  list.filter { currentSeconds()<toSeconds(it.start_time)&&currentSeconds()<toSeconds(it.end_time) }.minByOrNull { toSeconds(it.start_time) }

                if(last!=null){//等待下一个配置时间段,每5秒对其判断一次
                    awaitForShow(5000) {
                        Logger.DebugLog.withTag("OperateDialog").log("在${last.start_time}-${last.end_time}循环")
                        // Before the start time, or while showing is refused, the block returns
                        // false so waiting continues.
                        if (currentSeconds()>=toSeconds(last.start_time)){
                            if (!isStopped()){
                                if (!checker.canShow()||!isActive){
                                    return@awaitForShow false
                                }
                                destory()
                                doShow(fragment, last)
                            }
                            return@awaitForShow true
                        }
                        false
                    }
                }else {
                    // A failure while stopping is swallowed and the loop goes on
                    runCatching {
                        Logger.DebugLog.withTag("OperateDialog").log("没有需要等待的时间段")
                        stop()
                        return@sub
                    }
                }
            }while (isActive)
        }
    }

}
