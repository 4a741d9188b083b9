/*
 * Stand-in for the third-party colour picker com.shixia.colorpickerview.ColorPickerView, which no
 * registry here serves. It holds only what ClockFragment calls: a bar of hues; the colour under
 * the user's finger goes to the listener set with setOnColorChangeListener.
 */
package com.shixia.colorpickerview

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View

class ColorPickerView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    fun interface OnColorChangeListener {
        fun onColorChange(color: Int)
    }

    private var listener: OnColorChangeListener? = null
    private val paint = Paint()

    fun setOnColorChangeListener(listener: OnColorChangeListener) {
        this.listener = listener
    }

    /** The hue runs from red at the left edge round the colour wheel to the right edge. */
    private fun colorAt(x: Float): Int =
        Color.HSVToColor(floatArrayOf(359f * (x / width).coerceIn(0f, 1f), 1f, 1f))

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        val stops = FloatArray(7) { it / 6f }
        paint.shader = LinearGradient(0f, 0f, w.toFloat(), 0f, IntArray(7) { colorAt(stops[it] * w) }, stops, Shader.TileMode.CLAMP)
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawRect(0f, 0f, width.toFloat(), height.toFloat(), paint)
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        listener?.onColorChange(colorAt(event.x))
        return true
    }
}
