/*
 * Wraps the walk module's backend calls, with each function sending one request to a fixed path
 * through getOkHttp(Custom.instance), many with setAuth(true) and the udi from Constants.
 * Functions that return a value directly parse the response into an entity, a list, a coin count
 * or a success flag, and give null, 0 or false when there is no response. The functions returning
 * LiveData never read the request's result; instead, their response handler posts the parsed value
 * and their error handler posts null. Several calls show any non-empty server message as a toast
 * before reading the response code.
 */
package com.weldeza.module.walk.repository

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.base.common.Custom
import com.base.common.util.ToastUtils
import com.weldeza.module.walk.data.ActivityBubbleEntity
import com.weldeza.module.walk.data.CanExchangeCoin
import com.weldeza.module.walk.data.FloatRedPackageList
import com.weldeza.module.walk.data.MessageList
import com.weldeza.module.walk.data.NewActivityAll
import com.weldeza.module.walk.data.RandomCoin
import com.weldeza.module.walk.data.TaskEntity
import com.weldeza.module.walk.data.WalkMessage
import lib.base.common.log.Logger.DebugLog
import configs.Constants
import configs.getOkHttp
import configs.getResponseCode
import configs.getResponseMessage
import configs.getSharedPrefs
import configs.parseEntity
import configs.parseList
import data.BaseEntity
import lib.base.common.log.Logger
import org.json.JSONObject

object WalkRepository {

    /**
     * 获取任务
     */
    fun getTasks(): List<TaskEntity>? {
        return getOkHttp(Custom.instance).post {
            setUrl("/bddTask/getTasks")
            setAuth(true)
        }?.parseList(TaskEntity::class.java)
    }

    /**
     * 保存步数
     */
    fun saveStep(step: Long, newStep: Long) {
        // A zero step skips both the request and the preference update, so "StepChange" keeps its
        // current value.
        if (step == 0L) {
            return
        }
        // The request's result is ignored, so "StepChange" is cleared below whether or not the
        // post succeeded.
        getOkHttp(Custom.instance).post {
            setUrl("/userStep/saveStep")
            setParams(mapOf(
                    "step" to step,
                    "newStep" to newStep
            ))
        }
        val sp = Custom.instance.getSharedPrefs()
        val edit = sp.edit()
        edit.putBoolean("StepChange", false)
        edit.apply()
        DebugLog.tag("AboutStep").info("保存步数 step = $step , newStep = $newStep")
    }

    /**
     * 可以兑换的金币
     */
    fun canExchangeCoin(): CanExchangeCoin? {
        return getOkHttp(Custom.instance).post {
            setUrl("/step/getReceivedCoin")
            setParams(mapOf("udi" to Constants.getUdi()))
            setAuth(true)
        }?.parseEntity(CanExchangeCoin::class.java)
    }

    /**
     * 兑换金币
     *
     */
    fun exchangeStep(step: Int): Int {
        try{
            val response = getOkHttp(Custom.instance).post {
                setUrl("/step/exchange")
                setParams(
                    mapOf(
                        "udi" to Constants.getUdi(),
                        "step" to step
                    )
                )
                setAuth(true)
            }
            // The message is shown before the code is checked, so a failed exchange still shows
            // the server's text.
            response?.getResponseMessage()?.let {
                if (it.isNotEmpty()) ToastUtils.showToastNow(it)
            }
            response?.getResponseCode()?.let {
                // Any nonzero code returns 0 from the whole function through the labelled return,
                // not just from the lambda.
                if (0 != it) return@exchangeStep 0
                response.data?.let { rspData ->
                    if(rspData.isNotEmpty() && rspData.isNotBlank()) {
                        val json = JSONObject(rspData)
                        // Reading "data" as a string first catches an empty array, which
                        // getJSONObject would reject. For example, {"data":[]} returns 0, while
                        // {"data":{"coin":30}} returns 30.
                        val str: String = json.getString("data")
                        if(str == "[]") return@exchangeStep 0
                        val data = json.getJSONObject("data")
                        return data.getInt("coin")
                    }
                }
            }
        }catch (e: Exception) { Logger.error(e) }
        // Reached on a null response, on null or blank data, or after any JSON exception is
        // logged, so 0 means both "no coins" and "failed".
        return 0
    }

    //领取金币
    fun addCoin(position: Int, coin: Int, addDouble: Int = 0): BaseEntity? {
        val response = getOkHttp(Custom.instance).post {
            setUrl("/getRandomCoin/addCoin")
            setParams(
                mapOf(
                    "position" to position,
                    "coin" to coin,
                    "udi" to Constants.getUdi(),
                    "add_double" to addDouble
                )
            )
            setAuth(true)
        }
        response?.getResponseMessage()?.let {
            if (it.isNotEmpty()) ToastUtils.showToastNow(it)
        }
        // Logs the raw code and body; the body is parsed into BaseEntity below whatever the code
        // is.
        Logger.tag("WalkRepository").debug("${response?.getResponseCode()}")
        Logger.tag("WalkRepository").debug(response?.data)
        return response?.parseEntity(BaseEntity::class.java)
    }

    //领取金币
    fun addFloatRedPackageCoin(position: Int): Boolean {
        val response = getOkHttp(Custom.instance).post {
            setUrl("/floatRedPackage/addCoin")
            setParams(
                mapOf(
                    "position" to position
                )
            )
            setAuth(true)
        }
        response?.getResponseMessage()?.let {
            if (it.isNotEmpty()) ToastUtils.showToastNow(it)
        }
        // True only when a response exists and its code is 0; a null response makes the comparison
        // null == 0, which is false.
        return response?.getResponseCode()?.toInt() == 0
    }

    /**
     * 随机金币列表
     */
    fun getCoinList(): LiveData<List<RandomCoin>> {
        return MutableLiveData<List<RandomCoin>>().apply {
            getOkHttp(Custom.instance).post {
                setUrl("/getRandomCoin/getCoinList")
                setParams(mapOf("udi" to Constants.getUdi()))
                // Observers may receive null, either from this parse or from the error handler
                // below.
                setResponseHandler { postValue(it.parseList(RandomCoin::class.java)) }
                setOnError { postValue(null) }
            }
        }
    }

    /**
     * 获取消息
     */
    fun getMessage(from: String): LiveData<WalkMessage> {
        return MutableLiveData<WalkMessage>().apply {
            getOkHttp(Custom.instance).get {
                setUrl("/message?from=$from")
                setResponseHandler {
                    val list = it.parseEntity(MessageList::class.java)?.list
                    // Only the first message is delivered; a missing or empty list posts null, the
                    // same as an error.
                    postValue(if (list.isNullOrEmpty()) null else list[0])
                }
                setOnError { postValue(null) }
            }
        }
    }

    /**
     * 活动金币
     */
    fun getActivityCoin(): LiveData<List<ActivityBubbleEntity>> {
        return MutableLiveData<List<ActivityBubbleEntity>>().apply {
            getOkHttp(Custom.instance).post {
                setUrl("/activityBubble/getActivityBubble")
                // Unlike getCoinList, this request sends no udi parameter and no auth flag.
                setResponseHandler { postValue(it.parseList(ActivityBubbleEntity::class.java)) }
                setOnError { postValue(null) }
            }
        }
    }

    /**
     * 获取新活动列表
     */
    fun getNewActivityList(): LiveData<NewActivityAll> {
        return MutableLiveData<NewActivityAll>().apply {
            getOkHttp(Custom.instance).get {
                setUrl("/homePage/getNewActivityList")
                setResponseHandler {
                    // The parsed entity may be null, so observers see null both here and on error.
                    postValue(it.parseEntity(NewActivityAll::class.java))
                }
                setOnError { postValue(null) }
            }
        }
    }

    //获取用户 飘窗红包
    fun getUserFloatRedPackage(): FloatRedPackageList? {
        return getOkHttp(Custom.instance).get{
            setUrl("/floatRedPackage/getUserFloatRedPackage")
            setAuth(true)
        }?.parseEntity(FloatRedPackageList::class.java)
    }

    private var lastStepTime: Long = 0

}
