/*
 * Resizes the overlay window by dragging. On press it records the raw pointer position and the
 * window's current size. On move it sets the size to that start size plus the pointer's offset and
 * pushes it to the window manager. Width never goes below 300, and height stays between 300 and
 * 2000. The params object is shared with the overlay's drag listener.
 */
package com.calletra.sharedcore.os_layer.cheat_screen.layoutInterceptor

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager

@SuppressLint("ClickableViewAccessibility")
class ResizeTouchListener(
    private val params: WindowManager.LayoutParams,
    private val windowManager: WindowManager,
    private val overlayView: View
) : View.OnTouchListener {

    private var startX = 0f
    private var startY = 0f
    private var startWidth = 0
    private var startHeight = 0

    /**
     * Only down and move are consumed; any other action returns false.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                startX = event.rawX
                startY = event.rawY
                startWidth = params.width
                startHeight = params.height
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                val deltaX = event.rawX - startX
                val deltaY = event.rawY - startY

                params.width = (startWidth + deltaX).toInt().coerceAtLeast(300) // минимальный размер
                // For example, a start height of 900 plus a 1500 px downward drag is capped at
                // 2000.
                params.height = (startHeight + deltaY).toInt().coerceAtLeast(300).coerceAtMost(2000)

                windowManager.updateViewLayout(overlayView, params)
                return true
            }
        }
        return false
    }
}
