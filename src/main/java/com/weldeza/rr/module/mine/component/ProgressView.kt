/*
 * Draws a horizontal progress bar as a filled rectangle from the left edge. onSizeChanged stores
 * the view size, setProgress stores a percentage and triggers a redraw, and onDraw turns these
 * into the fill width.
 */
package com.weldeza.rr.module.mine.component

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.base.common.BaseActivity
import com.weldeza.rr.module.mine.R

class ProgressView : View {
    private val paint = Paint()
    private var viewWidth: Int = 0;
    private var viewHeight: Int = 0;
    private var progress=0;
    constructor(context: Context) : super(context) {
        initPaint()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initPaint()
    }

    private fun initPaint() {
        paint.isDither = true
        paint.isAntiAlias=true
        paint.strokeWidth = 10f
        // Needs a current activity for the colour lookup; setColor can replace the colour later.
        paint.color = ContextCompat.getColor(BaseActivity.currentActivity()!!, R.color.colorPrimary)
    }

    override fun onDraw(canvas: Canvas) {
        // The width is multiplied before it is divided so the integer maths keeps precision; for
        // example, 300 px at 40 fills 120 px.
        canvas.drawRect(0f,0f,(viewWidth*progress/100).toFloat(),viewHeight.toFloat(),paint)
        super.onDraw(canvas)
    }

    /**
     * The cached size is what onDraw uses for the full width and height of the bar.
     */
    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        this.viewWidth = w
        this.viewHeight = h
        super.onSizeChanged(w, h, oldw, oldh)
    }

    fun setColor(color:Int){
        // Does not invalidate, so the new colour appears on the next redraw.
        paint.color=color
    }

    fun setProgress(newProgress:Int){
        progress=newProgress
        invalidate()
    }
}
