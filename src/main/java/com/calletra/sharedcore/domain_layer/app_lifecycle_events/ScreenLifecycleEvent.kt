/*
 * Lifecycle event for one screen, naming it and holding the screen object itself.
 */
package com.calletra.sharedcore.domain_layer.app_lifecycle_events

class ScreenLifecycleEvent(
    eventType: ScreenLifecycleEventType,
    val screenName: String,
    val screenId: Int,
    val screenObject: Any,
) : LifecycleEvent(eventType)
