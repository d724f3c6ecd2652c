/*
 * Draws a horizontal progress bar as a filled rectangle from the left edge, whose width is the
 * given percent of the view's width. The paint is built once in either constructor, onSizeChanged
 * caches the size, and setProgress stores the value and calls invalidate to redraw.
 */
package com.weldeza.video.component

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View
import androidx.core.content.ContextCompat
import com.base.common.BaseActivity
import com.weldeza.module.task.R

/**
 * 水平进度条
 */

class ProgressView : View {

    private var viewWidth: Int = 0

    private var viewHeight: Int = 0

    private var paint: Paint? = null

    private var progress: Int = 0

    constructor(context: Context) : super(context) {
        initPaint()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        initPaint()
    }

    private fun initPaint() {
        paint = Paint()
        paint!!.isDither = true//帛笔抖动
        paint!!.isAntiAlias = true//抗锯齿
        paint!!.strokeWidth = 10f//画笔宽度
        val instance = BaseActivity.getContext()
        paint!!.color = ContextCompat.getColor(instance, R.color.colorPrimary)
    }

    //执行画笔
    override fun onDraw(canvas: Canvas) {
        // The math is Int, and it multiplies before it divides, so a 333px view at 50 gives 16650
        // / 100 = 166. Progress is not clamped, so values outside 0..100 give a width outside the
        // view.
        val pWidth = (viewWidth * progress / 100).toFloat()
        val pHeight = viewHeight.toFloat()
        canvas.drawRect(0f, 0f, pWidth, pHeight, paint!!)
        super.onDraw(canvas)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        viewWidth = w
        viewHeight = h
        super.onSizeChanged(w, h, oldw, oldh)
    }

    //设置颜色
    fun setColor(color: Int) {
        // This does not call invalidate, so the new color shows on the next redraw, for example
        // the one from setProgress.
        paint!!.color = color
    }

    //设置进度
    fun setProgress(progress: Int) {
        this.progress = progress
        invalidate()
    }
}
