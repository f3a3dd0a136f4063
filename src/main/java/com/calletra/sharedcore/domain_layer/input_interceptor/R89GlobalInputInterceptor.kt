package com.calletra.sharedcore.domain_layer.input_interceptor

import com.calletra.sharedcore.domain_layer.app_lifecycle_events.AppLifecycleEventsCallBacks
import com.calletra.sharedcore.domain_layer.app_lifecycle_events.AppLifecycleTracker
import com.calletra.sharedcore.domain_layer.app_lifecycle_events.ScreenLifecycleEvent

/**
 * Global input interceptor.
 * It provides a list of global touch events.
 */
abstract class R89GlobalInputInterceptor(
    private val appLifecycleTracker: AppLifecycleTracker
) {

    private val listeners = mutableListOf<(TouchEvent) -> Unit>()


    /**
     * Subscribes during construction, so the subclass receives every screen start for its whole
     * lifetime through onScreenStarted.
     */
    init {
        appLifecycleTracker.subscribe(
            object : AppLifecycleEventsCallBacks() {
                override fun screenStarted(event: ScreenLifecycleEvent) {
                    onScreenStarted(event)
                }
            }
        )
    }

    protected abstract fun onScreenStarted(event: ScreenLifecycleEvent)


    /**
     * Calls listeners synchronously in subscription order.
     */
    protected fun notifyListeners(domainTouchEvent: TouchEvent) {
        listeners.forEach { it(domainTouchEvent) }
    }

    /**
     * Allows the caller to be notified in every touch event.
     * @return the index of that listener to allow the caller to unsubscribe if needed later.
     */
    fun subscribeToInputEvents(listener: (TouchEvent) -> Unit): Int {
        listeners.add(listener)
        // The index is the listener's position right after adding, so the first subscriber gets 0.
        return listeners.size-1
    }

    fun unsubscribeFromInputEvents(index: Int) {
        // The entry is emptied, not removed, so the indices given to later subscribers still hold.
        listeners[index] = {}
    }

    fun clearListeners() {
        listeners.clear()
    }
}
