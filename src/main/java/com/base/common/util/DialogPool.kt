/*
 * Shows DialogFragments one at a time in priority order, lowest priority value first. A worker
 * thread made by start waits on lock, and each time it wakes it posts a MSG_SHOW for the queue
 * head to a main-looper handler. The handler shows that dialog and then checks every second with
 * MSG_CHECK_DISMISS until the fragment is no longer attached. It then removes the dialog and
 * notifies the worker, which posts the next head. All queue access goes through the lock.
 */
package com.base.common.util

import android.os.Handler
import android.os.Looper
import android.os.Message
import android.view.View
import androidx.annotation.MainThread
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import lib.base.common.log.Logger
import java.util.Comparator
import java.util.PriorityQueue
import java.util.concurrent.atomic.AtomicBoolean

open class DialogPool {
    /**
     * Sorts by ascending priority, so the head has the smallest value: priorities 2 and 5 compare
     * to -3, which puts 2 first.
     */
    private object PriorityComparator : Comparator<PriorityDialog> {
        override fun compare(oneObj: PriorityDialog, otherObj: PriorityDialog): Int {
            return oneObj.priority - otherObj.priority
        }
    }

    /**
     * Holds one queued dialog together with the tag and FragmentManager that are used both to show
     * it and to find it again; checker can hold back its display.
     */
    class PriorityDialog(
        dialog: DialogFragment,
        val tag: String,
        manager: FragmentManager,
        val priority: Int = 0,
        val checker: ShowChecker = DefaultChecker()
    ) {
        val dialogFragment = dialog
        val fragmentManager = manager

        /**
         * Used when no checker is given, so the dialog shows as soon as it reaches the head.
         */
        class DefaultChecker : ShowChecker {
            override fun canShow(): Boolean {
                return true
            }
        }

        /**
         * The dialog counts as still open while the manager finds a fragment under its tag and the
         * fragment is added; the hidden and visibility states are only logged.
         */
        fun isAttached(): Boolean {
            val f = fragmentManager.findFragmentByTag(tag)
            val isAdded = dialogFragment.isAdded
            val isHidden = dialogFragment.isHidden
            val isVisible = dialogFragment.view != null &&
                    dialogFragment.view!!.visibility == View.VISIBLE
            Logger.tag("DialogPool")
                .d("f=${f},added=$isAdded,isHidden=$isHidden,visible=$isVisible")
            return f != null && isAdded
        }

        var dialogShowCallback: (() -> Unit) = {}

        /**
         * An exception from show is logged and swallowed. The handler still schedules the dismiss
         * check, which then removes the unattached dialog from the queue.
         */
        fun show() {
            try {
                dialogFragment.show(fragmentManager, tag)
                if (dialogShowCallback != {}) {
                    dialogShowCallback.invoke()
                }
            } catch (e: Exception) {
                Logger.tag("DialogPool").d("show failed tag=$tag: $e")
            }
        }
    }

    private companion object {
        private const val MSG_SHOW = 0
        private const val MSG_CHECK_DISMISS = 1
    }

    /**
     * Set by start to the worker that is currently allowed to run; an older worker compares itself
     * against it and exits once it has been replaced.
     */
    private lateinit var currentThread: Thread

    /**
     * Runs on the main thread, so fragment transactions happen there while the worker thread only
     * posts messages.
     */
    private val handler = object : Handler(Looper.getMainLooper()) {
        override fun handleMessage(msg: Message?) {
            // Drops any message that arrives before start or after destroy.
            if (msg == null || !this@DialogPool::currentThread.isInitialized ||
                currentThread.isInterrupted || destroyed.get()
            ) {
                Logger.tag("DialogPool")
                    .d(
                        "no handle"
                    )
                return
            }
            Logger.tag("DialogPool")
                .d(
                    " code : ${msg.what} msg : ${
                        when (msg.what) {
                            MSG_SHOW -> "SHOW"
                            else -> "CHECK_DISMISS"
                        }
                    }"
                )

            when (msg.what) {
                MSG_SHOW -> {
                    val priorityDialog = msg.obj as? PriorityDialog
                    priorityDialog?.let {
                        synchronized(lock) {
                            val peek = dialogQueue.peek()
                            // A message can point to a dialog that is no longer the head, for
                            // example when a lower priority value was enqueued after it was
                            // posted. That dialog is not shown, and the worker is woken to post
                            // the current head.
                            if (peek == it && peek != null) {
                                // When the checker refuses or the manager has saved its state, the
                                // same dialog is retried every 1000 ms for as long as it stays the
                                // head.
                                if (peek.checker.canShow() && !peek.fragmentManager.isStateSaved) {
                                    peek.show()
                                    val m = Message.obtain()
                                    m.obj = priorityDialog
                                    m.what = MSG_CHECK_DISMISS
                                    // After it is shown, the dialog keeps the head slot until this
                                    // check finds it detached, so every other dialog waits
                                    // meanwhile.
                                    sendMessageDelayed(m, 1000)
                                } else {
                                    val m = Message.obtain()
                                    m.obj = priorityDialog
                                    m.what = MSG_SHOW
                                    sendMessageDelayed(m, 1000)
                                }
                            } else {
                                lock.notify()
                            }
                        }
                    }
                }
                MSG_CHECK_DISMISS -> {
                    val priorityDialog = msg.obj as? PriorityDialog
                    priorityDialog?.let {
                        // Removal here is what moves the queue on: the notify wakes the worker,
                        // which posts MSG_SHOW for the next head, if there is one.
                        if (!it.isAttached()) {
                            synchronized(lock) {
                                Logger.tag("DialogPool")
                                    .d("dialog remove  = ${priorityDialog.tag}")
                                dialogQueue.remove(it)
                                lock.notify()
                            }
                        } else {
                            val m = Message.obtain()
                            m.obj = priorityDialog
                            m.what = MSG_CHECK_DISMISS
                            sendMessageDelayed(m, 1000)
                        }
                    }
                }
            }
        }
    }

    /**
     * peek never removes the head, so a dialog leaves only through the dismiss check or a clear.
     */
    private val dialogQueue =
        PriorityQueue<PriorityDialog>(11, PriorityComparator)
    private val lock = Object()

    private val destroyed = AtomicBoolean(false)

    /**
     * Does nothing if start never ran or the pool is already destroyed. Otherwise it drops pending
     * messages and queued dialogs, and the notify lets the worker see destroyed and leave its
     * loop. enqueue then ignores dialogs until start runs again.
     */
    fun destroy() {
        synchronized(lock) {
            Logger.tag("DialogPool")
                .d("thread = destroy")
            if (!this@DialogPool::currentThread.isInitialized ||
                destroyed.get()
            ) {
                return
            }
            handler.removeCallbacksAndMessages(null)
            dialogQueue.clear()
            destroyed.set(true)
            lock.notify()
        }
    }

    /** Closes the queued dialogs that are showing; the ones still waiting keep their turn. */
    fun dismissAll() = synchronized(lock) {
        dialogQueue.filter { it.dialogFragment.isAdded }.forEach { it.dialogFragment.dismissAllowingStateLoss() }
    }

    fun add(dialog: PriorityDialog) = enqueue(dialog)
    fun cachePriorityDialog(dialog: PriorityDialog) = enqueue(dialog)

    /**
     * Dialogs added after destroy are dropped. Only adding to an empty queue wakes the worker; a
     * dialog added to a non-empty queue is reached through the dismiss path.
     */
    fun enqueue(dialog: PriorityDialog) {
        if (destroyed.get()) {
            return
        }
        synchronized(lock) {
            Logger.tag("DialogPool")
                .d("thread = put")
            val isEmpty = dialogQueue.isEmpty()
            dialogQueue.add(dialog)
            //如果原来是空的则看，否则由线程内部轮询
            if (isEmpty) {
                lock.notify()
            }
        }
    }

    /**
     * Calling this while a worker is running restarts the pool: pending messages and queued
     * dialogs are discarded, and destroyed is set so the old worker stops. A new worker then takes
     * its place with destroyed cleared.
     */
    @MainThread
    fun start() {
        synchronized(lock) {
            Logger.tag("DialogPool")
                .d("thread = start")
            if (this@DialogPool::currentThread.isInitialized &&
                !destroyed.get()
            ) {
                Logger.tag("DialogPool")
                    .d("thread = reStart")
                handler.removeCallbacksAndMessages(null)
                dialogQueue.clear()
                destroyed.set(true)
                lock.notify()
            }
            // Each pass posts the current head, if there is one, and then waits on lock, which
            // releases the lock until enqueue, the dismiss path, a stale MSG_SHOW, destroy or a
            // restart notifies.
            val thread = object : Thread() {
                override fun run() {
                    while (!destroyed.get() && currentThread === this) {
                        synchronized(lock) {
                            // a worker replaced by a restart leaves without taking a wake-up meant for the new one
                            if (destroyed.get() || currentThread !== this) return
                            val priorityDialog = dialogQueue.peek()
                            if (priorityDialog != null) {
                                val message = Message.obtain()
                                message.obj = priorityDialog
                                message.what = MSG_SHOW
                                handler.sendMessage(message)
                            }
                            Logger.tag("DialogPool")
                                .d("thread = ${this.name} + size = ${dialogQueue.size}")
                            lock.wait()
                        }
                    }
                }
            }
            currentThread = thread
            destroyed.set(false)
            thread.start()
        }
    }
}
