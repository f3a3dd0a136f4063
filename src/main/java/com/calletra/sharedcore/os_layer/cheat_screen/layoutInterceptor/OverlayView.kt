/*
 * Provides the floating container that holds the inspector and puts it in its own
 * application-panel window over the activity. Its window starts at 700×900 at (40,40) and does not
 * take focus. Drag and resize touch listeners both receive the same WindowManager.LayoutParams, so
 * each works from the other's latest changes. attachToWindow needs a child with id resizeBttn
 * already added, or the `!!` lookup throws.
 */
package com.calletra.sharedcore.os_layer.cheat_screen.layoutInterceptor

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.PixelFormat
import android.util.AttributeSet
import android.view.Gravity
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.ImageView

import com.calletra.sharedcore.R

import kotlin.math.min

class OverlayView: FrameLayout {

    constructor(context: Context): super(context) {
        onCreate(context, null, 0)
    }

    constructor(context: Context, attributeSet: AttributeSet?): super(context, attributeSet) {
        onCreate(context, attributeSet, 0)
    }

    constructor(context: Context, attributeSet: AttributeSet?, defStyle: Int)
            : super(context, attributeSet, defStyle) {
        onCreate(context, attributeSet, defStyle)
    }

    private fun onCreate(context: Context, attributeSet: AttributeSet?, defStyle: Int) {
        defineOverlaySize(context)
    }

    private fun defineOverlaySize(context: Context) {
        val width = min(
                context.resources.displayMetrics.widthPixels,
                context.resources.displayMetrics.heightPixels
        )

        // Width is 90% of the display's shorter side and height is the whole shorter side; on
        // 1080×2400 that gives 972×1080.
        layoutParams = LayoutParams((width * 0.9).toInt(), width)
        alpha = 0.8F
    }

    @SuppressLint("ClickableViewAccessibility")
    fun attachToWindow() {
        // These window params, not the layoutParams set in the constructor, decide the window's
        // size once it is added.
        val params = WindowManager.LayoutParams(
                700,
                900,
                WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
        ).apply {
            gravity = Gravity.TOP or Gravity.START

            x = 40
            y = 40
        }

        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        windowManager.addView(this, params)

        setOnTouchListener(DragTouchListener(params, windowManager, this))
        findViewById<ImageView>(R.id.resizeBttn)!!.setOnTouchListener(ResizeTouchListener(params, windowManager, this))
    }

    fun detachFromWindow() {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager

        // Removing the children first detaches the hierarchy view, which drops its layout listener
        // and tap highlight; the parent check skips removeView for a view that was never added.
        removeAllViews()
        if (parent != null) windowManager.removeView(this)
    }

}
