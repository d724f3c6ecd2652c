/*
 * The tab is held through a WeakReference, so the manager does not keep it alive.
 * onLoginStateChange does nothing until a tab is registered. Each run fetches on the IO dispatcher
 * and saves a successful list under the uid. It then starts the strategy on the main thread.
 * startedFor records the uid of the last start, and a different uid makes the start replace the
 * running popups.
 */
package com.weldeza.module.walk.operate

import androidx.fragment.app.Fragment
import app.hash.OperateStore
import app.operate.check.OperateChecker
import com.base.common.Custom
import com.weldeza.module.walk.data.OperateEntity
import com.weldeza.module.walk.operate.strategy.OperateStrategy
import configs.Constants
import configs.kueHttp
import configs.parseList
import configs.responseCode
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.lang.ref.WeakReference

/**
 * Starts the timed popups on the walk tab. The tab registers itself (its refresh callback is kept,
 * but nothing in the popups' code says when to call it); a new signed-in user's config replaces the
 * running popups, the same user's leaves them running.
 */
object OperateManager {
    private var entrance = WeakReference<Fragment>(null)
    private var callback: () -> Unit = {}
    /**
     * Null before the first start, so the first start always passes true.
     */
    private var startedFor: Int? = null

    fun registerVideoEntrance(fragment: Fragment, callback: () -> Unit) {
        entrance = WeakReference(fragment)
        this.callback = callback
    }

    /** Loads the user's popup config (the stored one when the server fails) and runs it on the registered tab. */
    fun onLoginStateChange() {
        // With no tab registered, or the tab already collected, nothing is loaded.
        val fragment = entrance.get() ?: return
        GlobalScope.launch(Dispatchers.Main) {
            val uid = Constants.userId()
            // A null or non-zero server answer falls back to the list stored for this uid. With
            // neither, the run stops and startedFor stays as it was.
            val config = loadConfig(uid) ?: OperateStore.loadOperateConfig(uid) ?: return@launch
            // Skips the start if the fragment lost its activity while loading.
            if (fragment.activity == null) return@launch
            // For example, startedFor 5 and uid 7 pass true; a second call for 7 passes false.
            OperateStrategy.start(config, fragment, OperateChecker(fragment), startedFor != uid)
            startedFor = uid
        }
    }

    private suspend fun loadConfig(uid: Int): List<OperateEntity>? = withContext(Dispatchers.IO) {
        Custom.instance().kueHttp().get2 {
            setUrl("/strategy_dialog/get_list")
            setNeedSign(true)
            setResponseHandler { }
        }?.takeIf { it.responseCode() == 0 }?.parseList(OperateEntity::class.java)?.also {
            OperateStore.saveOperateConfig(uid, it)
        }
    }
}
