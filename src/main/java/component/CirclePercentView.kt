/*
 * Draws a full grey ring with a green arc over it. The arc starts at 12 o'clock and runs clockwise
 * in proportion to value; setValue stores the value and redraws.
 */
package component

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

/** The step ring: an arc filled by value out of max (the day's goal). */
class CirclePercentView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : View(context, attrs) {
    var max = 10000
    var value = 0
        private set
    private val track = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = 16f; color = Color.LTGRAY }
    private val arc = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; strokeWidth = 16f; color = Color.rgb(0, 168, 97) }
    private val box = RectF()

    fun setValue(value: Int) {
        this.value = value
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Inset by the stroke width so the 16-pixel stroke, which is centred on the box edge,
        // stays inside the view.
        val inset = track.strokeWidth
        box.set(inset, inset, width - inset, height - inset)
        canvas.drawArc(box, 0f, 360f, false, track)
        // value is clamped to 0..max first. For example, 2500 of 10000 gives a 90° arc, and 12000
        // gives a full circle.
        canvas.drawArc(box, -90f, 360f * value.coerceIn(0, max) / max, false, arc)
    }
}
