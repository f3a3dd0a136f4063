/*
 * Lets the user drag an overlay window. On touch down it records the finger's raw screen position
 * and the window's layout offset. On each move it sets the offset to the start offset plus the
 * finger's travel, then pushes params to the WindowManager for overlayView.
 */
package com.calletra.sharedcore.os_layer.cheat_screen.layoutInterceptor

import android.annotation.SuppressLint
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager

@SuppressLint("ClickableViewAccessibility")
class DragTouchListener(
    private val params: WindowManager.LayoutParams,
    private val windowManager: WindowManager,
    private val overlayView: View
) : View.OnTouchListener {

    /**
     * The down-point state is only meaningful after an ACTION_DOWN, and every MOVE relies on it.
     */
    private var startX = 0f
    private var startY = 0f
    private var startParamsX = 0
    private var startParamsY = 0

    /**
     * The window moves by the finger's offset from the down point, in raw screen coordinates.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when (event.action) {
            MotionEvent.ACTION_DOWN -> {
                startX = event.rawX
                startY = event.rawY
                startParamsX = params.x
                startParamsY = params.y
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                // For example, with a down at rawX 100 and params.x 40, a move to rawX 160 gives x
                // = 40 + 60 = 100.
                params.x = startParamsX + (event.rawX - startX).toInt()
                params.y = startParamsY + (event.rawY - startY).toInt()

                windowManager.updateViewLayout(overlayView, params)
                return true
            }
        }
        // Other actions, such as up and cancel, are not consumed.
        return false
    }
}
