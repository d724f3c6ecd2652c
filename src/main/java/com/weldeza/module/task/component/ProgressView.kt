/*
 * Draws a horizontal progress bar as a filled rectangle from the left edge whose width is the
 * given percentage of the view's width. The paint defaults to the primary color, and onSizeChanged
 * caches the size that onDraw uses.
 */
package com.weldeza.module.task.component

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.base.common.BaseActivity
import com.weldeza.module.task.R

class ProgressView : View {
    private var paint: Paint? = null
    private var viewWidth: Int = 0
    private var viewHeight: Int = 0
    private var progress = 0

    constructor(context: Context) : super(context) {
        initPaint()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initPaint()
    }

    private fun initPaint() {
        paint = Paint()
        paint!!.isDither = true
        paint!!.isAntiAlias = true
        paint!!.strokeWidth = 10f
        paint!!.color = ContextCompat.getColor(context, R.color.colorPrimary)
    }

    override fun onDraw(canvas: Canvas) {
        // Multiplying before dividing keeps integer precision: width 1080 at progress 37 gives
        // 39960 / 100 = 399 pixels.
        canvas.drawRect(0f, 0f, (viewWidth * progress / 100).toFloat(), viewHeight.toFloat(), paint!!)
        super.onDraw(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        viewWidth = w
        viewHeight = h
        super.onSizeChanged(w, h, oldw, oldh)
    }

    fun setColor(color: Int) {
        // Doesn't invalidate, so the new color appears on the next redraw.
        paint!!.color = color
    }

    fun setProgress(progress: Int) {
        // Not clamped to 0–100; the value is stored as given and drawing is requested.
        this.progress = progress
        invalidate()
    }
}
