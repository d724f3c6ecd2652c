/*
 * A single LiveEventBus channel of Boolean under a fixed key. observe ties each subscriber to its
 * owner's lifecycle. Any code that fetches the same key and type shares this channel.
 */
package app.event

import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.jeremyliao.liveeventbus.LiveEventBus

/**
 * Login state changed: true when a member signed in, false for a tourist. Posting works from any
 * thread; observers get only the events sent after they subscribe.
 */
object BooleanEventBus {
    private val bus = LiveEventBus.get("BooleanEventBus", Boolean::class.java)

    fun post(value: Boolean) {
        bus.post(value)
    }

    fun observe(owner: LifecycleOwner, observer: Observer<Boolean>) {
        bus.observe(owner, observer)
    }
}
