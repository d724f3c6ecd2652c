/*
 * A ScrollView that passes each scroll change, and the screen point where a touch ends, to one
 * listener while keeping its normal scrolling.
 */
package component

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.ScrollView

/** A ScrollView that reports its scrolls and the point of a tap to a listener. */
class XYScrollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ScrollView(context, attrs) {
    interface OnClickXYListener {
        fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int)
        fun onXyClick(x: Int, y: Int)
    }

    private var listener: OnClickXYListener? = null

    fun setOnClickXYListenr(listener: OnClickXYListener) {
        this.listener = listener
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        listener?.onScrollChanged(l, t, oldl, oldt)
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        // Only an up event still routed through the intercept step is reported, with its screen
        // coordinates truncated. Once the ScrollView takes over a drag, the up goes to
        // onTouchEvent and is not reported.
        if (ev.action == MotionEvent.ACTION_UP) listener?.onXyClick(ev.rawX.toInt(), ev.rawY.toInt())
        return super.onInterceptTouchEvent(ev)
    }
}
