/*
 * Reports the touches of every started Activity to the listeners registered with the base
 * interceptor. On each screen start, the Activity window's Window.Callback is wrapped in an
 * InputInterceptor, which forwards every call unchanged. For touch dispatch, the wrapper also
 * posts a copy of the MotionEvent to the main looper. The posted task turns the copy into a domain
 * TouchEvent, or drops it for actions that are not tracked, and hands the result to
 * notifyListeners. What dispatch returns always comes from the wrapped callback, so the app's own
 * touch handling keeps its outcome.
 */
package com.calletra.sharedcore.os_layer.input_interceptor

import android.app.Activity
import android.os.Handler
import android.os.Looper
import android.view.ActionMode
import android.view.KeyEvent
import android.view.Menu
import android.view.MenuItem
import android.view.MotionEvent
import android.view.SearchEvent
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent
import com.calletra.sharedcore.domain_layer.app_lifecycle_events.AppLifecycleTracker
import com.calletra.sharedcore.domain_layer.app_lifecycle_events.ScreenLifecycleEvent
import com.calletra.sharedcore.domain_layer.input_interceptor.R89GlobalInputInterceptor
import com.calletra.sharedcore.domain_layer.input_interceptor.TouchEvent
import com.calletra.sharedcore.domain_layer.input_interceptor.TouchEventType

internal class R89GlobalInputInterceptorAndroidImpl(
    appLifecycleTracker: AppLifecycleTracker
) : R89GlobalInputInterceptor(appLifecycleTracker) {

    // Intercepting the window.callback at the Activity level
    inner class InputInterceptor(
        private val originalCallback: Window.Callback,
        private val interceptTouchEvent: (motionEvent: MotionEvent) -> Unit
    ) : Window.Callback {

        /**
         * Posts go to the main looper queue, which runs them in posting order, so listeners see
         * touches in the order they were dispatched, each one after its dispatch has returned.
         */
        private val uiHandler = Handler(Looper.getMainLooper())

        /**
         * The interception never consumes the event: the copy only feeds listeners, and the
         * boolean returned is whatever the original callback decided.
         */
        override fun dispatchTouchEvent(osTouchEvent: MotionEvent): Boolean {

            /**
             * The interception is posted to the main thread so that it runs after
             * the original callback has handled the event synchronously. The window recycles the
             * event once dispatch returns, so the posted task reads a copy.
             */
            val osTouchEventCopy = MotionEvent.obtain(osTouchEvent)
            uiHandler.post {
                interceptTouchEvent(osTouchEventCopy)
                // Recycling right after the call holds because the converter reads actionMasked
                // and pointerCount synchronously, and listeners receive only the TouchEvent built
                // from those values.
                osTouchEventCopy.recycle()
            }

            return originalCallback.dispatchTouchEvent(osTouchEvent)
        }

        /**
         * This and every override below pass the call straight to the wrapped callback with the
         * same arguments and return value, so only touch dispatch has extra behaviour.
         */
        override fun dispatchKeyEvent(event: KeyEvent?): Boolean {
            return originalCallback.dispatchKeyEvent(event)
        }

        override fun dispatchKeyShortcutEvent(event: KeyEvent?): Boolean {
            return originalCallback.dispatchKeyShortcutEvent(event)
        }

        override fun dispatchTrackballEvent(event: MotionEvent?): Boolean {
            return originalCallback.dispatchTrackballEvent(event)
        }

        override fun dispatchGenericMotionEvent(event: MotionEvent?): Boolean {
            return originalCallback.dispatchGenericMotionEvent(event)
        }

        override fun dispatchPopulateAccessibilityEvent(event: AccessibilityEvent?): Boolean {
            return originalCallback.dispatchPopulateAccessibilityEvent(event)
        }

        override fun onCreatePanelView(featureId: Int): View? {
            return originalCallback.onCreatePanelView(featureId)
        }

        override fun onCreatePanelMenu(featureId: Int, menu: Menu): Boolean {
            return originalCallback.onCreatePanelMenu(featureId, menu)
        }

        override fun onPreparePanel(featureId: Int, view: View?, menu: Menu): Boolean {
            return originalCallback.onPreparePanel(featureId, view, menu)
        }

        override fun onMenuOpened(featureId: Int, menu: Menu): Boolean {
            return originalCallback.onMenuOpened(featureId, menu)
        }

        override fun onMenuItemSelected(featureId: Int, item: MenuItem): Boolean {
            return originalCallback.onMenuItemSelected(featureId, item)
        }

        override fun onWindowAttributesChanged(attrs: WindowManager.LayoutParams?) {
            originalCallback.onWindowAttributesChanged(attrs)
        }

        override fun onContentChanged() {
            originalCallback.onContentChanged()
        }

        override fun onWindowFocusChanged(hasFocus: Boolean) {
            originalCallback.onWindowFocusChanged(hasFocus)
        }

        override fun onAttachedToWindow() {
            originalCallback.onAttachedToWindow()
        }

        override fun onDetachedFromWindow() {
            originalCallback.onDetachedFromWindow()
        }

        override fun onPanelClosed(featureId: Int, menu: Menu) {
            originalCallback.onPanelClosed(featureId, menu)
        }

        override fun onSearchRequested(): Boolean {
            return originalCallback.onSearchRequested()
        }

        override fun onSearchRequested(searchEvent: SearchEvent?): Boolean {
            return originalCallback.onSearchRequested(searchEvent)
        }

        override fun onWindowStartingActionMode(callback: ActionMode.Callback?): ActionMode? {
            return originalCallback.onWindowStartingActionMode(callback)
        }

        override fun onWindowStartingActionMode(
            callback: ActionMode.Callback?,
            type: Int
        ): ActionMode? {
            return originalCallback.onWindowStartingActionMode(callback, type)
        }

        override fun onActionModeStarted(mode: ActionMode?) {
            originalCallback.onActionModeStarted(mode)
        }

        override fun onActionModeFinished(mode: ActionMode?) {
            originalCallback.onActionModeFinished(mode)
        }

    }

    override fun onScreenStarted(event: ScreenLifecycleEvent) {

        // The event's screenObject must be an Activity; any other object makes this cast throw a
        // ClassCastException.
        val activity = event.screenObject as Activity

        // The current callback is read before wrapping so the check below can spot a window
        // already wrapped by this class.
        val originalCallback = activity.window.callback

        // A screen started again (or replayed) keeps its one wrapper, so each touch is reported once.
        if (originalCallback is InputInterceptor) return

        // The !! throws if the window has no callback set. The lambda runs later from the posted
        // task on the main thread, and a null from the converter skips notifyListeners.
        activity.window.callback = InputInterceptor(originalCallback!!) { osTouchEvent ->

            convertOsToDomainTouchEvent(motionEvent = osTouchEvent)?.let { domainTouchEvent ->

                notifyListeners(domainTouchEvent)
            }

        }
    }

    private fun convertOsToDomainTouchEvent(
        motionEvent: MotionEvent
    ): TouchEvent? {

        // actionMasked removes the pointer index bits, so pointer down and up match here whichever
        // finger caused them.
        return when (motionEvent.actionMasked) {
            // ACTION_DOWN begins a gesture with its first finger, so the count is fixed at 1 and
            // not read from the event.
            MotionEvent.ACTION_DOWN -> {
                TouchEvent(
                    type = TouchEventType.ACTION_DOWN,
                    pointerCount = 1
                )
            }

            // ACTION_UP ends the gesture with the last finger lifted, so 0 is reported rather than
            // the event's count of 1.
            MotionEvent.ACTION_UP -> {
                TouchEvent(
                    type = TouchEventType.ACTION_UP,
                    pointerCount = 0
                )
            }

            // A cancel reports every pointer still in the gesture when it was aborted, for example
            // 2 if two fingers were down.
            MotionEvent.ACTION_CANCEL -> {
                TouchEvent(
                    type = TouchEventType.ACTION_CANCEL,
                    pointerCount = motionEvent.pointerCount
                )
            }

            // The count already includes the new finger: a second finger landing reports 2.
            MotionEvent.ACTION_POINTER_DOWN -> {
                TouchEvent(
                    type = TouchEventType.ACTION_POINTER_DOWN,
                    pointerCount = motionEvent.pointerCount
                )
            }

            // On Android the lifting pointer is still included in pointerCount, so it is taken
            // off here: two fingers down and one lifted reports 1.
            MotionEvent.ACTION_POINTER_UP -> {
                TouchEvent(
                    type = TouchEventType.ACTION_POINTER_UP,
                    pointerCount = motionEvent.pointerCount - 1
                )
            }

            else -> {
                // ACTION_MOVE, which arrives many times during a gesture, also ends up here, so
                // moves never reach the listeners.
                null // other actions are not reported to the listeners
            }
        }
    }
}
