/*
 * Base class for subscribers: every callback is an empty no-op, so a subclass overrides only the
 * events it cares about. AppLifecycleTracker accepts only this type in subscribe and unsubscribe.
 */
package com.calletra.sharedcore.domain_layer.app_lifecycle_events

/**
 * Abstract even though it has no abstract members, so it must be subclassed or created as an
 * object expression.
 */
abstract class AppLifecycleEventsCallBacks : AppLifecycleEvents {
    override fun screenCreated(event: ScreenLifecycleEvent) {}
    override fun screenStarted(event: ScreenLifecycleEvent) {}
    override fun screenResumed(event: ScreenLifecycleEvent) {}
    override fun screenPaused(event: ScreenLifecycleEvent) {}
    override fun screenStopped(event: ScreenLifecycleEvent) {}
    override fun screenDestroyed(event: ScreenLifecycleEvent) {}

    override fun appBorn(event: AppLifecycleEvent) {}
    override fun appForeground(event: AppLifecycleEvent) {}
    override fun appBackground(event: AppLifecycleEvent) {}
    override fun appKilled(event: AppLifecycleEvent) {}
}
