/*
 * Shows a one-time operation dialog and, once it is dismissed, grants coins, plays an ad or starts
 * an APK download according to the configured dialog type. The dialog goes through the shared
 * "main" dialog pool. On dismissal, jumpActive picks a branch. The coin-granting branches run
 * addCoin and getDialogStyle concurrently, then showStyledDialog picks the reward dialog. The
 * class is also a coroutine scope for subclasses; the stopped flag decides whether a cancelled job
 * is replaced, and stop or destory end it.
 */
package com.weldeza.module.walk.operate.strategy

import android.os.Handler
import android.os.Looper
import androidx.fragment.app.Fragment
import app.hash.OperateStore
import app.operate.check.OperateChecker
import app.operate.lifecycle.PageLifecycle
import app.support.ProbabilityChecker
import com.base.common.Custom
import com.base.common.util.DialogPool
import com.base.common.util.ToastUtils
import com.weldeza.module.walk.R
import com.weldeza.module.walk.data.OperateEntity
import com.weldeza.module.walk.data.YunKongDialogStyle
import com.weldeza.module.walk.operate.OperateDialog
import component.CustomerRenderDialog
import component.ExchangeDialog
import component.XYScrollView
import configs.parseResponse
import configs.responseCode
import configs.kueHttp
import lib.base.app.util.DialogPoolHolder
import lib.base.common.log.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.async
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.CoroutineContext
import utils.NormalAdDialogUtils
import utils.download.DownloadEntrance

abstract class AbstractStrategy : PageLifecycle, CoroutineScope {
    /**
     * SupervisorJob keeps one failing child from cancelling its siblings.
     */
    private var job: Job = SupervisorJob()

    override val coroutineContext: CoroutineContext
        get() {
            // A cancelled job is replaced on the next access unless stopped is set. stop() calls
            // cancel() while stopped is still false, so the live job is cancelled; later accesses
            // return that dead job, and launches end at once until setStopped(false).
            if (!job.isActive && !stopped) job = SupervisorJob()
            return job + Dispatchers.Main
        }

    private var stopped = false

    /**
     * A single dialog instance is reused, so each doShow overwrites its entity and callbacks.
     */
    private val operateDialog = OperateDialog.newInstance()
    private val handler = Handler(Looper.getMainLooper())

    /**
     * 未展示过且命中展示概率时展示运控弹框
     * @param config 运控下发的配置信息
     */
    fun doShow(fragment: Fragment, config: OperateEntity) {
        // The probability is only rolled when the config was not shown before.
        if (!OperateStore.isShowed(config) && ProbabilityChecker.isHit(config.dialog_probability)) {
            operateDialog.entity = config
            operateDialog.setCancelable(false)
            operateDialog.dismissCallback = {

                jumpActive(fragment, config)

            }
            // The config is marked as shown only when the dialog actually appears, so one that is
            // queued but never displayed can be offered again.
            operateDialog.showCallback = {
                Logger.tag("OperateDialog").log("展示过")
                OperateStore.markShowed(config)
            }

            // Priority 100 places this dialog ahead of the priority-1 reward dialogs enqueued in
            // the same pool.
            DialogPoolHolder.getPool("main")
                    .enqueue(DialogPool.PriorityDialog(
                            dialog = operateDialog,
                            tag = "OperateDialog",
                            manager = fragment.childFragmentManager,
                            priority = 100,
                            checker = OperateChecker(fragment)
                    ))
        }
    }

    private fun jumpActive(fragment: Fragment, entity: OperateEntity) {
        // Type 1 grants coins at once, type 2 after an interstitial ad, type 3 after a video ad,
        // types 4 to 6 download from page_url, and other values do nothing.
        when (entity.dialog_type) {
            1 -> addCoinAndShowAdDialog(fragment, entity)
            2 -> {
                // requireView throws if the fragment has no view at dismissal time.
                NormalAdDialogUtils.showInsertAd(fragment, fragment.requireView().findViewById<XYScrollView>(R.id.sv_xy), name = "app_yunkongpop_chaping") {
                    addCoinAndShowAdDialog(fragment, entity)
                }
            }
            3 -> {
                NormalAdDialogUtils.showVideoAd(fragment, fragment.requireView().findViewById<XYScrollView>(R.id.sv_xy), name = "app_yunkongpop_video") {
                    addCoinAndShowAdDialog(fragment, entity)
                }
            }
            4, 5, 6 -> {
                fragment.context?.let {
                    DownloadEntrance().downloadAPK(it, "ActivityAdapter", entity.page_url, "", "", 0)
                }
            }
            else -> {

            }
        }
    }


    /**
     * 下发加金币请求
     * 获取坑量弹窗样式
     */
    private fun addCoinAndShowAdDialog(fragment: Fragment, operateEntity: OperateEntity) {
        // This coroutine is not tied to the class job, so stop and destory do not cancel it.
        CoroutineScope(Dispatchers.Main).launch {
            // Both requests start before either is awaited, so the wait is the longer of the two,
            // not their sum.
            val addCoinResult = async { addCoin(operateEntity) }
            val dialogStyleResult = async { getDialogStyle() }
            showStyledDialog(fragment, operateEntity, addCoinResult.await(), dialogStyleResult.await())
        }
    }


    /**
     * 按照后台配置的坑量样式展示
     */
    private fun showStyledDialog(fragment: Fragment, operateEntity: OperateEntity, addCoinResult: Boolean, dialogStyleResult: Int) {
        // A failed grant only shows a toast, whatever style was fetched.
        if (!addCoinResult) {
            ToastUtils.show("网络请求错误，请稍后重试")
            return
        }

        // Zero is also getDialogStyle's fallback on error, so a failed style request yields the
        // plain exchange dialog.
        if (dialogStyleResult == 0) {
            //普通弹框
            ExchangeDialog.newInstance().apply {
                setCoinAmount(operateEntity.coin)
                setFromType(101)
                setCancelable(false)
            }.apply {
                // If the fragment is detached, fragmentManager is null and no dialog is queued,
                // even though coins were granted.
                fragment.fragmentManager?.let {
                    DialogPoolHolder.getPool("main")
                            .enqueue(DialogPool.PriorityDialog(
                                    this,
                                    tag = "NormalAdDialog",
                                    manager = it,
                                    priority = 1
                            ))
                }
            }
        } else {
            //自定义渲染弹框
            CustomerRenderDialog.newInstance().apply {
                setCoinAmount(operateEntity.coin)
                setAdConfig("app_yunkongpop1_dialog")
                setCancelable(false)
            }.apply {
                fragment.fragmentManager?.let {
                    DialogPoolHolder.getPool("main")
                            .enqueue(DialogPool.PriorityDialog(
                                    this,
                                    tag = "NormalAdDialog",
                                    manager = it,
                                    priority = 1
                            ))
                }
            }
        }
    }


    /**
     * 获取坑量弹窗样式
     */
    suspend fun getDialogStyle(): Int = withContext(Dispatchers.IO) {
        return@withContext Custom.instance().kueHttp().get2 {
            setUrl("/strategy/get_strategy_dialog_conf")
            setNeedSign(true)
            setResponseHandler {
            }
        }.let {
            // A null response, a non-zero code or an unparsable body all give style 0.
            if (it != null && it.responseCode() == 0) {
                it.parseResponse(YunKongDialogStyle::class.java)?.dialog_style ?: 0
            } else {
                //网络错误
                0
            }
        }
    }

    /**
     * 下发加金币请求
     */
    suspend fun addCoin(entity: OperateEntity): Boolean = withContext(Dispatchers.IO) {
        return@withContext Custom.instance().kueHttp().post {
            setUrl("/strategy_dialog/send_coin")
            setNeedSign(true)
            setParams(mapOf("dialog_id" to entity.id, "coin" to entity.coin, "coin_id" to entity.coin_id))
        }.let {
            // True only for a non-null response with code 0.
            it != null && it.responseCode() == 0
        }
    }


    /**
     * Polls method every time milliseconds. For example, with time 1000 and method first true on
     * its third check, it returns after about three seconds; with the default method it runs until
     * the scope is cancelled or stopped is set.
     */
    suspend fun CoroutineScope.awaitForShow(time: Long = 1000, method: () -> Boolean = { false }) {
        while (this.isActive && !stopped) {
            delay(time)
            if (method()) break
        }
    }

    override fun stop() {
        this.cancel()
        stopped = true
    }

    fun isStopped(): Boolean = stopped

    /**
     * Setting false lets coroutineContext build a fresh job after a stop.
     */
    fun setStopped(value: Boolean) {
        stopped = value
    }

    override fun destory() {
        this.cancel()
        stopped = true

        // commitAllowingStateLoss lets the removal go through even after the host has saved its
        // state.
        if (operateDialog.isAdded) {
            operateDialog.fragmentManager?.let {
                it.beginTransaction()?.let { trans ->
                    trans.remove(operateDialog)
                    trans.commitAllowingStateLoss()
                }
            }
        }
    }

}
