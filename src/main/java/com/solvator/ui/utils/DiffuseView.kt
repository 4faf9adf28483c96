/*
 * Draws a looping animation of fading rings while started. Each frame places RINGS rings at evenly
 * spaced phases of a PERIOD_MS cycle measured from the start time, then asks for the next frame
 * until stopped.
 */
package com.solvator.ui.utils

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.os.SystemClock
import android.util.AttributeSet
import android.view.View
import com.solvator.R

/**
 * Rings that spread out from the centre and fade, drawn around the connection screen's power
 * button between [start] and [stop].
 */
class DiffuseView(context: Context, attrs: AttributeSet?) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = context.getColor(R.color.connection_diffuse) }
    private var startTime = 0L

    var isDiffusing = false
        private set

    fun start() {
        // A second start while running keeps the old start time, so the rings do not jump back.
        if (!isDiffusing) {
            isDiffusing = true
            startTime = SystemClock.uptimeMillis()
            invalidate()
        }
    }

    fun stop() {
        isDiffusing = false
        // The next onDraw returns at once, which clears the rings and, since it posts no further
        // invalidate, ends the frame loop.
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        if (!isDiffusing) return
        val maxRadius = minOf(width, height) / 2f
        val phase = (SystemClock.uptimeMillis() - startTime) % PERIOD_MS / PERIOD_MS.toFloat()
        for (ring in 0 until RINGS) {
            // Worked example: 600 ms after start, phase is 0.25. The three rings have spread 0.25,
            // 0.58 and 0.92, giving alpha 96, 53 and 10 and radii of 0.55, 0.75 and 0.95 of
            // maxRadius.
            val spread = (phase + ring.toFloat() / RINGS) % 1f
            paint.alpha = ((1 - spread) * 128).toInt()
            canvas.drawCircle(width / 2f, height / 2f, maxRadius * (0.4f + 0.6f * spread), paint)
        }
        postInvalidateOnAnimation()
    }

    private companion object {
        const val PERIOD_MS = 2400L
        const val RINGS = 3
    }
}
