/*
 * The six per-screen lifecycle stages, each mapped to one screen callback.
 */
package com.calletra.sharedcore.domain_layer.app_lifecycle_events

enum class ScreenLifecycleEventType : LifecycleEventType {
    CREATED,
    STARTED,
    RESUMED,
    PAUSED,
    STOPPED,
    DESTROYED,
}
