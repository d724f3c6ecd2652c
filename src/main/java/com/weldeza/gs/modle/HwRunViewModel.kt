/*
 * Holds rank, record, step and ranking data for a screen in LiveData, filled from logged-in POST
 * requests and from one preference entry. Each network call runs in GlobalScope and posts its
 * result, so the caller returns at once. saveStep and getStoredStep share the JSON under spKey:
 * saveStep stores the count with the day's last moment, and getStoredStep discards the count once
 * that moment has passed.
 */
package com.weldeza.gs.modle

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import com.base.common.Custom
import com.base.common.repository.http.okhttp.HttpResponse
import com.google.gson.Gson
import com.weldeza.gs.bean.RankEntity
import com.weldeza.gs.bean.RecordEntity
import com.weldeza.gs.bean.RecordResEntity
import com.weldeza.gs.util.SpSaveModel
import com.weldeza.module.walk.core.SportStepJsonUtils
import configs.getCustomOkHttp
import configs.getPreferences
import configs.parseList
import configs.parseObject
import android.text.TextUtils as StringUtils
import lib.tools.time.util.DateUtil
import java.util.Date
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class HwRunViewModel : ViewModel() {
    /**
     * Preference key for the JSON that pairs the step count with its expiry time in milliseconds.
     */
    val spKey = "SP_HW_STEP"

    val rankList = MutableLiveData<List<RankEntity>>()
    val recordList = MutableLiveData<List<RecordEntity>>()
    var stepCount = MutableLiveData<Long>()
    var ranking = MutableLiveData<Int>()

    fun loadRankList() {
        GlobalScope.launch {
            try {
                val res: HttpResponse? = Custom.lazyInstance.getCustomOkHttp().post {
                    url = "/huawei/rankList"
                    needLogin = true
                }
                val list = res?.parseList(RankEntity::class.java)
                // Elvis binds tighter than the comparison, so a null response counts as zero, and
                // a list of three or fewer ranks is never posted, which leaves the previous value.
                if (list?.size ?: 0 > 3) {
                    rankList.postValue(list)
                }
            } catch (e: Throwable) {
            }
        }
    }

    fun loadRecordList() {
        GlobalScope.launch {
            try {
                val res: HttpResponse? = Custom.lazyInstance.getCustomOkHttp().post {
                    url = "/huawei/recordList"
                    needLogin = true
                }
                val list = res?.parseList(RecordEntity::class.java)
                // Null or empty lists are skipped, and any thrown error is swallowed, so
                // recordList keeps its last value.
                if (list?.size ?: 0 > 0) {
                    recordList.postValue(list)
                }
            } catch (e: Throwable) {
            }
        }
    }

    fun getStoredStep(): Long {
        val saveString = Custom.lazyInstance.getPreferences().getString(spKey, "")
        if (StringUtils.isEmpty(saveString)) return 0
        val saveModel = Gson().fromJson<SpSaveModel<*>>(saveString, SpSaveModel::class.java) ?: return 0
        // The stored count is read back as a Double and truncated below, so 1234.0 becomes 1234.
        val step = saveModel.value as Double
        val time = saveModel.time
        val now = System.currentTimeMillis()
        // the stored step count is only valid until the end of the day it was saved
        if (now > time) return 0

        val stepValue = step.toLong()
        stepCount.postValue(stepValue)
        return stepValue
    }

    fun saveStep(step: Long) {
        // Observers see the new count before it is written or sent.
        stepCount.postValue(step)
        val sp = Custom.lazyInstance.getPreferences().edit()
        val time = DateUtil.getDayLastTime(Date()).time
        val saveModel = SpSaveModel(time, step)
        val jsonStr = Gson().toJson(saveModel).toString()
        sp.putString(spKey, jsonStr)
        sp.apply()

        GlobalScope.launch {
            val res: HttpResponse? = Custom.lazyInstance.getCustomOkHttp().post {
                url = "/huawei/addRecord"
                needLogin = true
                // Duration is the step count divided by 2.7 and truncated, so 2700 steps gives
                // 1000.
                params = mapOf(
                    "date" to DateUtil.formatDate(Date(), "yyyy-MM-dd"),
                    "duration" to (step / 2.7).toInt(),
                    "kilometres" to SportStepJsonUtils.getDistanceByStep(step),
                    "calories" to SportStepJsonUtils.getCalorieByStep(step)
                )
            }
            val recordResEntity = res?.parseObject(RecordResEntity::class.java)
            // ranking changes only when the server answers with a non-null ranging; otherwise it
            // keeps its earlier value.
            if (recordResEntity != null && recordResEntity.ranging != null) {
                ranking.postValue(recordResEntity.ranging)
            }
        }
    }

}
