// Stand-in for the auto-scroll ViewPager library (Trinea android-auto-scroll-view-pager): a ViewPager that turns its page on a timer.
package cn.trinea.android.view.autoscrollviewpager

import android.content.Context
import android.util.AttributeSet
import androidx.viewpager.widget.ViewPager

class AutoScrollViewPager @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : ViewPager(context, attrs) {
    var interval = 3000L
    private var scrollFactor = 1.0
    private var running = false
    private val next = Runnable {
        val count = adapter?.count ?: 0
        if (running && count > 1) setCurrentItem((currentItem + 1) % count, true)
        schedule()
    }

    /**
     * Only stored here, so pages turn at the ViewPager's own speed; the library stretches the
     * scroll animation by this factor.
     */
    fun setScrollDurationFactor(factor: Double) { scrollFactor = factor }

    fun startAutoScroll() {
        running = true
        schedule()
    }

    fun stopAutoScroll() {
        running = false
        removeCallbacks(next)
    }

    private fun schedule() {
        removeCallbacks(next)
        if (running) postDelayed(next, interval)
    }

    override fun onDetachedFromWindow() {
        removeCallbacks(next)
        super.onDetachedFromWindow()
    }
}
