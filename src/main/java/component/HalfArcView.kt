/*
 * Draws a grey upper half ring with an orange arc over it. The arc runs clockwise from the left
 * end in proportion to current over max.
 */
package component

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/** A half ring filled by the share of current in max. */
class HalfArcView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    private val track = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; color = Color.parseColor("#EEEEEE"); strokeCap = Paint.Cap.ROUND }
    private val bar = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; color = Color.parseColor("#FF6A00"); strokeCap = Paint.Cap.ROUND }
    private val oval = RectF()
    var current = 0f
        private set
    var max = 0f
        private set

    fun setCurrentProgress(current: Float, max: Float) {
        this.current = current
        this.max = max
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        // The stroke scales with width. For example, a 240-pixel-wide view gets a 20-pixel stroke
        // and an oval inset by 20 pixels on each side.
        val stroke = width / 12f
        track.strokeWidth = stroke
        bar.strokeWidth = stroke
        // The oval is a square sized by width, so the view's height only has to hold its upper
        // half.
        oval.set(stroke, stroke, width - stroke, width - stroke)
        canvas.drawArc(oval, 180f, 180f, false, track)
        // Nothing is drawn when max is 0 or less. The ratio is clamped, so 30 of 60 fills 90°.
        if (max > 0) canvas.drawArc(oval, 180f, 180f * (current / max).coerceIn(0f, 1f), false, bar)
    }
}
