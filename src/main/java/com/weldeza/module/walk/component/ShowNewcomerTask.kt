/*
 * This suspending WalkFragment extension first broadcasts true on the NEWCOMER channel twice,
 * which takes about two seconds. It then puts the task's coin count into newcomerDialog and saves
 * it to config preferences. Finally it queues the dialog on the main dialog pool.
 */
package com.weldeza.module.walk.component

import androidx.core.content.edit
import lib.base.app.util.DialogPoolHolder
import com.base.common.Custom
import com.base.common.util.DialogPool
import com.jeremyliao.liveeventbus.LiveEventBus
import com.weldeza.module.walk.data.TaskEntity
import configs.getConfigPreferences
import kotlinx.coroutines.delay

suspend fun WalkFragment.showNewcomerTask(entity: TaskEntity) {
    // Broadcast the newcomer flag twice, one second apart, before showing the dialog
    repeat(2) {
        LiveEventBus.get("NEWCOMER", Boolean::class.java).broadcast(true)
        delay(1000)
    }
    // An instance that is already added is dismissed before it is changed and queued again.
    if (newcomerDialog.isAdded) {
        newcomerDialog.dismissAllowingStateLoss()
    }
    newcomerDialog.setCoinText(entity.coin?.toString() ?: "")
    if (newcomerDialog.getCoinText().isNotEmpty()) {
        getConfigPreferences(Custom.context()).edit {
            putString("NEWCOMER_COIN", newcomerDialog.getCoinText())
        }
    }
    // Nothing is queued when the fragment has no fragmentManager. isEntrance chooses the source
    // tag, "motion" or "notice".
    fragmentManager?.run {
        newcomerDialog.setSource(if (isEntrance) {
            "motion"
        } else {
            "notice"
        })
        newcomerDialog.setEntrance(isEntrance)
        DialogPoolHolder.get("main").enqueue(DialogPool.PriorityDialog(newcomerDialog, "newcomer", this, 1))
    }
}
