// Stand-in for the outside ad SDK: a shown ad, a blank placeholder view in its container that reports what the test says.
package ads.core

import android.graphics.Color
import android.view.View
import android.view.ViewGroup

class AdView(val slot: String, private val container: ViewGroup) {
    private val view = View(container.context).apply { setBackgroundColor(Color.LTGRAY) }
    private var shown: (() -> Unit)? = null
    private var closed: (() -> Unit)? = null

    init {
        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        AdSettings.views.add(this)
    }

    fun onAdShown(block: () -> Unit) { shown = block }
    fun onAdClosed(block: () -> Unit) { closed = block }
    fun pause() {}
    fun resume() {}

    fun destroy() {
        container.removeView(view)
        AdSettings.views.remove(this)
    }

    /** What the ad network would report; a test calls these. */
    fun reportShown() = shown?.invoke()
    fun reportClosed() = closed?.invoke()
}
