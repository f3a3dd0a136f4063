/*
 * Shows a layout-inspector overlay on whichever activity is in the foreground while the feature is
 * switched on. It listens to screen lifecycle events from the tracker. Each resume of a
 * non-cheat-screen activity builds a fresh overlay for it, and each pause removes that overlay.
 * toggleOverlay only sets the flag, so switching the feature on or off takes effect at the next
 * resume or pause. The window attach happens 700 ms after the resume, through a main-thread
 * handler that removal clears.
 */
package com.calletra.sharedcore.os_layer.cheat_screen.layoutInterceptor

import android.app.Activity
import android.os.Handler
import android.os.Looper

import com.calletra.sharedcore.domain_layer.app_lifecycle_events.AppLifecycleEventsCallBacks
import com.calletra.sharedcore.domain_layer.app_lifecycle_events.AppLifecycleTracker
import com.calletra.sharedcore.domain_layer.app_lifecycle_events.ScreenLifecycleEvent
import com.calletra.sharedcore.domain_layer.cheat_screen.R89LayoutInspector
import com.calletra.sharedcore.os_layer.cheat_screen.CheatScreenViewAndroidImplActivity

class R89LayoutInspectorAndroidImpl(
        private val appLifecycleTracker: AppLifecycleTracker
): R89LayoutInspector {

    private var overlayView: OverlayView? = null
    private var mainHandler: Handler = Handler(Looper.getMainLooper())
    private var isOverlayActive: Boolean = false

    init {
        appLifecycleTracker.subscribe(object: AppLifecycleEventsCallBacks() {
            override fun screenResumed(event: ScreenLifecycleEvent) {
                super.screenResumed(event)

                val activity: Activity? = event.screenObject as? Activity

                // The cheat screen itself is skipped, so opening it neither gets an overlay nor
                // disturbs the one on the previous activity's resume.
                if (isOverlayActive && activity != null && (activity !is CheatScreenViewAndroidImplActivity)) {
                    createLayoutInspectorOverlay(activity)
                }
            }

            override fun screenPaused(event: ScreenLifecycleEvent) {
                super.screenPaused(event)

                val activity: Activity? = event.screenObject as? Activity

                if (isOverlayActive && activity != null && activity !is CheatScreenViewAndroidImplActivity) {
                    removeOverlay()
                }
            }
        })
    }

    private fun createLayoutInspectorOverlay(activity: Activity) {
        // Drops any earlier overlay and any pending attach, so at most one overlay exists.
        removeOverlay()

        overlayView = OverlayView(activity)
        // The hierarchy view is added below, before this delayed attach runs, so attachToWindow
        // finds the resize button.
        mainHandler.postDelayed({ overlayView?.attachToWindow() }, 700)

        val hierarchyView = LayoutHierarchyView(activity)

        overlayView?.addView(hierarchyView)
    }

    override fun toggleOverlay(enabled: Boolean) {
        isOverlayActive = enabled
    }

    private fun removeOverlay() {
        // The handler is private to this class, so clearing all its messages only cancels attaches
        // that are still pending.
        mainHandler.removeCallbacksAndMessages(null)
        overlayView?.detachFromWindow()
    }

    companion object {
        private const val TAG = "LayoutInspector"
    }
}
