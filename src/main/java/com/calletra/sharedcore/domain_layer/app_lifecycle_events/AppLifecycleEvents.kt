/*
 * Contract for receiving lifecycle events: six per-screen callbacks carrying a
 * ScreenLifecycleEvent, and four app-wide callbacks carrying an AppLifecycleEvent.
 */
package com.calletra.sharedcore.domain_layer.app_lifecycle_events

interface AppLifecycleEvents {
    fun screenCreated(event: ScreenLifecycleEvent)
    fun screenStarted(event: ScreenLifecycleEvent)
    fun screenResumed(event: ScreenLifecycleEvent)
    fun screenPaused(event: ScreenLifecycleEvent)
    fun screenStopped(event: ScreenLifecycleEvent)
    fun screenDestroyed(event: ScreenLifecycleEvent)

    /**
     * Each app-level callback corresponds to one AppLifecycleEventType value.
     */
    fun appBorn(event: AppLifecycleEvent)
    fun appForeground(event: AppLifecycleEvent)
    fun appBackground(event: AppLifecycleEvent)
    fun appKilled(event: AppLifecycleEvent)
}
