/*
 * Receives lifecycle events through the AppLifecycleEvents methods and records each one while
 * recording is on. It also fans each event out to its current subscribers. A new subscriber first
 * gets the recorded history replayed in arrival order, then joins the list for live events.
 * Calling stopStoringEvents ends recording for good and drops the history, so subscribers added
 * afterwards see only later events. Subclasses feed events in by calling the overrides, and can
 * build screen events with getScreenLifecycleEvent.
 */
package com.calletra.sharedcore.domain_layer.app_lifecycle_events

import com.calletra.sharedcore.domain_layer.internalToolBox.extensions.getTypeSimpleName

abstract class AppLifecycleTracker : AppLifecycleEvents {

    /**
     * Starts true and can only be turned off, in stopStoringEvents; nothing sets it back to true.
     */
    private var recordingEvents: Boolean = true
    /**
     * Kept in arrival order so replay reproduces the original sequence; it grows with every event
     * until recording stops.
     */
    private val recordedEvents: MutableList<LifecycleEvent> = mutableListOf()
    /**
     * A plain list: subscribing the same object twice makes it receive each event twice.
     */
    private val subscribers: MutableList<AppLifecycleEventsCallBacks> = mutableListOf()

    fun subscribe(lifecycleEvents: AppLifecycleEventsCallBacks) {
        // Replay the events recorded so far to the new subscriber
        if (recordingEvents) {
            // Replay runs before the subscriber is added below, so it never receives a recorded
            // event twice.
            for (event in recordedEvents) {
                when (event) {
                    is ScreenLifecycleEvent -> {
                        when (event.eventType) {
                            ScreenLifecycleEventType.CREATED -> lifecycleEvents.screenCreated(event)
                            ScreenLifecycleEventType.STARTED -> lifecycleEvents.screenStarted(event)
                            ScreenLifecycleEventType.RESUMED -> lifecycleEvents.screenResumed(event)
                            ScreenLifecycleEventType.PAUSED -> lifecycleEvents.screenPaused(event)
                            ScreenLifecycleEventType.STOPPED -> lifecycleEvents.screenStopped(event)
                            ScreenLifecycleEventType.DESTROYED -> lifecycleEvents.screenDestroyed(event)
                        }
                    }
                    is AppLifecycleEvent -> {
                        when (event.eventType) {
                            AppLifecycleEventType.BORN -> lifecycleEvents.appBorn(event)
                            AppLifecycleEventType.FOREGROUND -> lifecycleEvents.appForeground(event)
                            AppLifecycleEventType.BACKGROUND -> lifecycleEvents.appBackground(event)
                            AppLifecycleEventType.KILLED -> lifecycleEvents.appKilled(event)
                        }
                    }
                }
            }
        }
        // A subscriber added from inside a callback still gets the event being delivered, because
        // storeEvent runs before notifySubscribers and replay includes it.
        this.subscribers.add(lifecycleEvents)
    }

    /**
     * Returns false if the subscriber was not present; with duplicates, only the first occurrence
     * is removed.
     */
    fun unsubscribe(lifecycleEvents: AppLifecycleEventsCallBacks): Boolean {
        return this.subscribers.remove(lifecycleEvents)
    }

    fun stopStoringEvents() {
        if (recordingEvents) {
            recordingEvents = false
            // Clearing frees the history; with recording off, storeEvent no longer adds and
            // subscribe no longer replays.
            recordedEvents.clear()
        }
    }

    private fun storeEvent(event: LifecycleEvent) {
        if (recordingEvents) {
            recordedEvents.add(event)
        }
    }

    /**
     * The screen id is the object's hashCode, so two objects with equal hash codes get the same
     * screenId.
     */
    protected fun getScreenLifecycleEvent(activity: Any, eventType: ScreenLifecycleEventType): ScreenLifecycleEvent {
        return ScreenLifecycleEvent(
            eventType = eventType,
            screenName = activity.getTypeSimpleName(),
            screenId = activity.hashCode(),
            screenObject = activity
        )
    }

    /**
     * Screen callbacks are final, so every screen event is always both stored and forwarded.
     */
    final override fun screenCreated(event: ScreenLifecycleEvent) {
        storeEvent(event)
        notifySubscribers { it.screenCreated(event) }
    }

    final override fun screenStarted(event: ScreenLifecycleEvent) {
        storeEvent(event)
        notifySubscribers { it.screenStarted(event) }
    }

    final override fun screenResumed(event: ScreenLifecycleEvent) {
        storeEvent(event)
        notifySubscribers { it.screenResumed(event) }
    }

    final override fun screenPaused(event: ScreenLifecycleEvent) {
        storeEvent(event)
        notifySubscribers { it.screenPaused(event) }
    }

    final override fun screenStopped(event: ScreenLifecycleEvent) {
        storeEvent(event)
        notifySubscribers { it.screenStopped(event) }
    }

    final override fun screenDestroyed(event: ScreenLifecycleEvent) {
        storeEvent(event)
        notifySubscribers { it.screenDestroyed(event) }
    }

    /**
     * App callbacks are open; an override that skips super stops the event from being recorded and
     * forwarded.
     */
    override fun appBorn(event: AppLifecycleEvent) {
        storeEvent(event)
        notifySubscribers { it.appBorn(event) }
    }

    override fun appForeground(event: AppLifecycleEvent) {
        storeEvent(event)
        notifySubscribers { it.appForeground(event) }
    }

    override fun appBackground(event: AppLifecycleEvent) {
        storeEvent(event)
        notifySubscribers { it.appBackground(event) }
    }

    override fun appKilled(event: AppLifecycleEvent) {
        storeEvent(event)
        notifySubscribers { it.appKilled(event) }
    }

    private fun notifySubscribers(action: (AppLifecycleEventsCallBacks) -> Unit) {
        // Iterates over a snapshot, so a subscriber that subscribes or unsubscribes during a
        // callback does not disturb the loop.
        subscribers.toList().forEach(action)
    }

    companion object {
        @Suppress("UNUSED")
        private const val TAG = "AppLifecycleTracker"
    }
}
