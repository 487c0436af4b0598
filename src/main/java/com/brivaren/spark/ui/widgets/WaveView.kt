/*
 * Keeps the latest 100 values passed to addData and draws each one as a vertical line centred on
 * the view's middle. The lines are scaled so that Short.MAX_VALUE reaches the top and bottom
 * edges.
 */
package com.brivaren.spark.ui.widgets

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * 录音波形: the last samples given to addData, drawn as vertical bars around the middle line.
 */
class WaveView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    private val mData = ArrayList<Int>()
    private val mPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.WHITE
        strokeWidth = 3f
    }

    fun addData(value: Int) {
        synchronized(mData) {
            mData.add(value)
            // The oldest values drop from the front, so the trace shifts left as new data arrives.
            while (mData.size > MAX_POINTS) mData.removeAt(0)
        }
        // postInvalidate lets this be called off the main thread; the lock keeps onDraw's copy
        // consistent.
        postInvalidate()
    }

    fun clear() {
        synchronized(mData) { mData.clear() }
        postInvalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val mid = height / 2f
        val step = width.toFloat() / MAX_POINTS
        val data = synchronized(mData) { ArrayList(mData) }
        for ((i, v) in data.withIndex()) {
            // With height 200, mid is 100, so a value of -16384 draws about 50px above and below
            // the middle.
            val h = Math.abs(v) * mid / Short.MAX_VALUE
            val x = i * step
            canvas.drawLine(x, mid - h, x, mid + h, mPaint)
        }
    }

    companion object {
        private const val MAX_POINTS = 100
    }
}
