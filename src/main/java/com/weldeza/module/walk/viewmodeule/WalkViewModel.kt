/*
 * Holds the walking screen's data as LiveData, filled by three paths. HTTP requests through
 * getClient post parsed results only when the result code is 0, and otherwise leave the old value.
 * GlobalScope coroutines await WalkRepository and post what it returns. Trigger LiveData feed
 * Transformations.switchMap, which uses the four Function objects to swap in repository LiveData.
 * The view starts each path with a fetch or request method and then observes the matching getter
 * or alias, while step uploads are throttled and activity bubbles are opened in rotation.
 */
package com.weldeza.module.walk.viewmodeule

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Transformations
import androidx.lifecycle.ViewModel
import lib.base.common.router.AdPresenter
import com.base.common.BaseApplication
import com.base.common.Custom
import com.weldeza.module.walk.data.ActivityBubbleEntity
import com.weldeza.module.walk.data.ActivityEntity
import com.weldeza.module.walk.data.AddCoin
import com.weldeza.module.walk.data.CanExchangeCoin
import com.weldeza.module.walk.data.CountryRankEntity
import com.weldeza.module.walk.data.FloatRedPackageList
import com.weldeza.module.walk.data.FutureWeather
import com.weldeza.module.walk.data.NewActivityAll
import com.weldeza.module.walk.data.NewsEntity
import com.weldeza.module.walk.data.RandomCoin
import com.weldeza.module.walk.data.TaskEntity
import com.weldeza.module.walk.repository.WalkRepository
import configs.getClient
import configs.getResultCode
import configs.parseData
import data.CalendarEntity
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import livedata.CoinInfoLiveData
import lib.base.common.log.Logger
import org.json.JSONObject
import utils.download.DownloadEntrance

class WalkViewModel : ViewModel() {

    /**
     * Filled by fetchCanExchangeCoin, which refreshCoin also calls.
     */
    private val canExchangeCoinLiveData = MutableLiveData<CanExchangeCoin>()
    /**
     * Receives whatever Int WalkRepository.exchangeStep returns, after every exchange and not only
     * after successful ones.
     */
    private val exchangeResult = MutableLiveData<Int>()
    /**
     * CoinListFunction ignores the value and reacts only to the emission, so posting 1 again still
     * refetches.
     */
    private val coinListTrigger = MutableLiveData<Int>()
    private val addCoinLiveData = MutableLiveData<AddCoin>()
    private val activityList = MutableLiveData<List<ActivityEntity>>()
    private val taskList = MutableLiveData<List<TaskEntity>>()
    private val floatRedPackageList = MutableLiveData<FloatRedPackageList>()
    /**
     * Carries AddCoin(id, number, 0), so its code slot holds the red-package id rather than a task
     * code.
     */
    private val floatRedPackageAddCoin = MutableLiveData<AddCoin?>()
    /**
     * Void? can only hold null, so setting this is purely a signal to newActivityLiveData.
     */
    private val newActivityTrigger = MutableLiveData<Void?>()
    private val activityCoinTrigger = MutableLiveData<Int>()
    /**
     * Index of the next bubble that openActivityBubble opens; when unset it reads as 0, and it
     * wraps to 0 after the last bubble.
     */
    private val currentActivityBubbleIndex = MutableLiveData<Int>()
    private val calendarTrigger = MutableLiveData<Void?>()

    /**
     * Minimum gap in milliseconds between saves in reportStep.
     */
    private var refreshInterval = 60 * 1000L
    /**
     * The clock starts at construction, so no step is saved during the first minute of the
     * ViewModel's life.
     */
    private var lastRefreshTime = System.currentTimeMillis()

    private val newsLiveData = MutableLiveData<NewsEntity>()

    private val countryRankLiveData = MutableLiveData<CountryRankEntity>()
    private val friendRankLiveData = MutableLiveData<CountryRankEntity>()

    private val futureWeatherLiveData = MutableLiveData<FutureWeather>()

    /**
     * switchMap calls the Function only while this result has an active observer; a trigger value
     * set earlier is applied once observation begins.
     */
    private val coinListLiveData: LiveData<List<RandomCoin>> =
        Transformations.switchMap(coinListTrigger, CoinListFunction)

    private val newActivityLiveData: LiveData<NewActivityAll> =
        Transformations.switchMap(newActivityTrigger, ActivityListFunction)

    private val activityBubbleLiveData: LiveData<List<ActivityBubbleEntity>> =
        Transformations.switchMap(activityCoinTrigger, ActivityBubbleFunction)

    private val calendarLiveData: LiveData<CalendarEntity> =
        Transformations.switchMap(calendarTrigger, CalendarFunction)

    fun getFutureWeather() = futureWeatherLiveData

    /**
     * Sends cityName as the "county" parameter. A nonzero result code or a parse exception leaves
     * futureWeatherLiveData unchanged, so observers get no error signal.
     */
    fun fetchFutureWeather(cityName: String) {
        getClient(Custom.getLazyInstance()).post {
            url = "/weather/future_weather"
            setParams(mapOf("county" to cityName))
            setResponseHandler {
                if (getResultCode(it) != 0) {
                    return@setResponseHandler
                }
                try {
                    val entity = parseData(it, FutureWeather::class.java)
                    futureWeatherLiveData.postValue(entity)
                } catch (e: Exception) {
                }
            }
        }
    }

    /**
     * Setting null still counts as a new value, so this call gives observers of
     * newActivityLiveData a new getNewActivityList() source; it uses setValue and must run on the
     * main thread.
     */
    fun clearNewActivityTrigger() {
        newActivityTrigger.value = null
    }

    fun getNews(): MutableLiveData<NewsEntity> {
        return newsLiveData
    }

    /**
     * mData goes out as the request parameters unchanged, and each successful response replaces
     * the previous NewsEntity rather than adding to it.
     */
    fun fetchNextNews(mData: Map<String, Any?>) {
        getClient(Custom.getLazyInstance()).post {
            url = "/news/getNewsList"
            setParams(mData)
            isShowLoading = false
            setResponseHandler {
                if (getResultCode(it) != 0) {
                    return@setResponseHandler
                }
                try {
                    val entity = parseData(it, NewsEntity::class.java)
                    newsLiveData.postValue(entity)
                } catch (e: Exception) {
                }
            }
        }
    }

    /**
     * The callback runs only when the result code is 0 and it.data parses as JSON with a string
     * "data" field; otherwise it is never invoked.
     */
    fun getShareMsg(callback: (shareUrl: String) -> Unit) {
        getClient(Custom.getLazyInstance()).post {
            url = "/shareQrcode/getDomain"
            isShowLoading = false
            setResponseHandler {
                if (getResultCode(it) != 0) {
                    return@setResponseHandler
                }
                try {
                    val url = JSONObject(it.data).getString("data")
                    callback.invoke(url)
                } catch (e: Exception) {
                }
            }
        }
    }

    /**
     * GlobalScope is not tied to this ViewModel, so the work continues after the ViewModel is
     * cleared; postValue is needed because the coroutine runs on Dispatchers.Default.
     */
    fun fetchTasks() {
        GlobalScope.launch {
            val taskEntities = WalkRepository.getTasks()
            taskList.postValue(taskEntities)
        }
    }

    fun getTaskList(): MutableLiveData<List<TaskEntity>> {
        return taskList
    }

    /**
     * For example, with the ViewModel created at t=0, a call at 30 s is dropped, and a call at 61
     * s saves and resets the clock, so the next save needs a call after 121 s. Values passed to
     * dropped calls are never stored.
     */
    fun reportStep(step: Long, newStep: Long) {
        if (System.currentTimeMillis() - lastRefreshTime > refreshInterval) {
            lastRefreshTime = System.currentTimeMillis()
            WalkRepository.saveStep(step, newStep)
        }
    }

    /**
     * A null template or a null or non-zero errorCode posts nothing. Observers therefore only hear
     * of coins that WalkRepository.addCoin returned errorCode 0 for, and they receive the
     * arguments echoed back, not data from the response.
     */
    fun addCoin(code: Int, coin: Int, number: Int = 0) {
        GlobalScope.launch {
            val template = WalkRepository.addCoin(code, coin, number)
            val errorCode = template?.errorCode
            if (errorCode != null && errorCode == 0) {
                addCoinLiveData.postValue(AddCoin(code, coin, number))
            }
        }
    }

    /**
     * Posts only when the repository returns true; number is never sent and is only echoed to
     * observers.
     */
    fun addFloatRedPackage(id: Int, number: Int) {
        GlobalScope.launch {
            val result = WalkRepository.addFloatRedPackageCoin(id)
            if (result) {
                floatRedPackageAddCoin.postValue(AddCoin(id, number, 0))
            }
        }
    }

    /**
     * Works only after activityBubbleLiveData has a value, which requires an observer and a prior
     * requestActivityCoin.
     */
    fun openActivityBubble() {
        val bubbleList = activityBubbleLiveData.value ?: return
        // An unset index reads as 0, and an index outside the list falls back to 0; for example,
        // index 5 with 3 bubbles opens bubble 0.
        val index = (currentActivityBubbleIndex.value ?: 0).let { if (it in bubbleList.indices) it else 0 }
        // Since index is either valid or 0, this is null only for an empty list.
        val activityBubbleEntity = bubbleList.getOrNull(index) ?: return
        val url = activityBubbleEntity.url
        // A bubble without a url returns before the index moves, so it stays the current bubble.
        if (url.isNullOrEmpty()) {
            return
        }
        // Only url_type 1 with "/module_" in the url goes to AdPresenter.openUrl; every other url,
        // whatever its type, goes to downloadAPK.
        when (activityBubbleEntity.url_type) {
            1 -> {
                if (url.contains("/module_")) {
                    AdPresenter.openUrl(url)
                } else {
                    DownloadEntrance().downloadAPK(
                        BaseApplication.getAppRef(),
                        "ActivityAdapter",
                        url,
                        "",
                        "",
                        0
                    )
                }
            }

            else -> {
                DownloadEntrance().downloadAPK(
                    BaseApplication.getAppRef(),
                    "ActivityAdapter",
                    url,
                    "",
                    "",
                    0
                )
            }
        }
        // Advances in a cycle: with 3 bubbles, index 2 goes to 0 and index 0 goes to 1. postValue
        // applies later on the main thread, so a second call before then reads the old index.
        if (index >= bubbleList.size - 1) {
            currentActivityBubbleIndex.postValue(0)
        } else {
            currentActivityBubbleIndex.postValue(index + 1)
        }
    }


    /**
     * Posts the repository's Int result whatever it is, leaving observers to interpret the code.
     */
    fun exchangeStep(number: Int) {
        GlobalScope.launch {
            val result = WalkRepository.exchangeStep(number)
            exchangeResult.postValue(result)
        }
    }

    fun getActivityBubbleLiveData(): LiveData<List<ActivityBubbleEntity>> {
        return activityBubbleLiveData
    }

    /**
     * Always sets 1, and LiveData emits equal values again, so each call refetches the bubbles; it
     * uses setValue, so call it on the main thread.
     */
    fun requestActivityCoin() {
        activityCoinTrigger.value = 1
    }

    fun getNewActivityLiveData(): LiveData<NewActivityAll> {
        return newActivityLiveData
    }

    fun getActivityList(): MutableLiveData<List<ActivityEntity>> {
        return activityList
    }

    fun getAddCoinLiveData(): MutableLiveData<AddCoin> {
        return addCoinLiveData
    }

    fun getFloatRedPackageAddCoin(): MutableLiveData<AddCoin?> {
        return floatRedPackageAddCoin
    }

    /**
     * Uses get2 rather than post; as with the other requests, a failure leaves countryRankLiveData
     * at its last value.
     */
    fun fetchAllCountryRank() {
        getClient(Custom.getLazyInstance()).get2 {
            url = "/step_rank/get_all_country_rank"
            setResponseHandler {
                if (getResultCode(it) != 0) {
                    return@setResponseHandler
                }
                try {
                    val countryRank = parseData(it, CountryRankEntity::class.java)
                    countryRankLiveData.postValue(countryRank)
                } catch (e: Exception) {
                }
            }
        }
    }

    /**
     * The null value is an emission that makes calendarLiveData call CalendarFunction again; main
     * thread only.
     */
    fun clearCalendarTrigger() {
        calendarTrigger.value = null
    }

    fun getCalendarLiveData(): LiveData<CalendarEntity> {
        return calendarLiveData
    }

    fun fetchCanExchangeCoin() {
        GlobalScope.launch {
            val coin = WalkRepository.canExchangeCoin()
            canExchangeCoinLiveData.postValue(coin)
        }
    }

    /**
     * postValue lets this be called from any thread, unlike requestActivityCoin.
     */
    fun requestCoinList() {
        coinListTrigger.postValue(1)
    }

    fun getCoinList(): LiveData<List<RandomCoin>> {
        return coinListLiveData
    }

    fun getExchangeResult(): MutableLiveData<Int> {
        return exchangeResult
    }

    fun getCountryRank(): MutableLiveData<CountryRankEntity> {
        return countryRankLiveData
    }

    fun getCurrentActivityBubbleIndex(): MutableLiveData<Int> {
        return currentActivityBubbleIndex
    }

    fun getCanExchangeCoin(): MutableLiveData<CanExchangeCoin> {
        return canExchangeCoinLiveData
    }

    /**
     * Waits 2.5 s before asking the repository; two calls start two independent waits and post
     * twice.
     */
    fun fetchFloatRedPackage() {
        GlobalScope.launch {
            delay(2500)
            val list = WalkRepository.getUserFloatRedPackage()
            floatRedPackageList.postValue(list)
        }
    }

    fun getFloatRedPackage(): MutableLiveData<FloatRedPackageList> {
        return floatRedPackageList
    }

    /**
     * Parses the same CountryRankEntity type as fetchAllCountryRank, but posts it to
     * friendRankLiveData.
     */
    fun fetchFriendRank() {
        getClient(Custom.getLazyInstance()).get2 {
            url = "/step_rank/get_friend_rank"
            setResponseHandler {
                if (getResultCode(it) != 0) {
                    return@setResponseHandler
                }
                try {
                    val countryRank = parseData(it, CountryRankEntity::class.java)
                    friendRankLiveData.postValue(countryRank)
                } catch (e: Exception) {
                }
            }
        }
    }

    fun getFriendRank(): MutableLiveData<CountryRankEntity> {
        return friendRankLiveData
    }

    // ---- the names WalkFragment calls them by ----
    private val stateLiveData = MutableLiveData<Int>()
    private val rewardLiveData = MutableLiveData<Int>()

    fun refreshTask() = fetchTasks()
    fun taskLiveData() = getTaskList()
    fun getRandomCoin() = requestCoinList()
    fun randomCoinLiveData() = getCoinList()
    fun newActivityLiveData() = getNewActivityLiveData()
    /**
     * Starts the new-activity fetch through clearNewActivityTrigger.
     */
    fun getNewActivities() = clearNewActivityTrigger()
    fun getActivityBubble() = requestActivityCoin()
    fun activityBubbleLiveData() = getActivityBubbleLiveData()
    fun clickActivityBubble() = openActivityBubble()
    fun bubbleIndexLiveData() = getCurrentActivityBubbleIndex()
    fun countryRankLiveData() = getCountryRank()
    fun exchangeStepCoin(number: Int) = exchangeStep(number)
    fun exchangeCoinLiveData() = getExchangeResult()
    fun canExchangeCoinLiveData() = getCanExchangeCoin()
    fun addCoinLiveData() = getAddCoinLiveData()
    fun floatRedPackageLiveData() = getFloatRedPackage()
    fun addFloatCoin(id: Int, number: Int) = addFloatRedPackage(id, number)
    fun floatAddCoinLiveData() = getFloatRedPackageAddCoin()
    /**
     * Starts the calendar fetch through clearCalendarTrigger.
     */
    fun getCalendar() = clearCalendarTrigger()
    fun calendarLiveData() = getCalendarLiveData()
    fun uploadStep(step: Long, newStep: Long) = reportStep(step, newStep)
    fun receiveCoin(code: Int, coin: Int, number: Int) = addCoin(code, coin, number)
    fun stateLiveData() = stateLiveData
    fun rewardLiveData() = rewardLiveData

    /** The coins that the steps may still bring today, and the balance shown. */
    fun refreshCoin() {
        // fetchCanExchangeCoin runs on Dispatchers.Default and CoinInfoLiveData.refresh runs on
        // the main dispatcher, so the two finish in no fixed order.
        fetchCanExchangeCoin()
        GlobalScope.launch(kotlinx.coroutines.Dispatchers.Main) { CoinInfoLiveData.refresh() }
    }

    /**
     * Only logs the channel under the tag WalkViewModel and stores nothing.
     */
    fun updateChannel(channel: String) {
        Logger.tag("WalkViewModel").d("channel $channel")
    }
}
