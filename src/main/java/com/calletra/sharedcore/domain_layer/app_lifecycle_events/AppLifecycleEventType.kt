/*
 * The four app-level lifecycle stages a tracker can record and forward.
 */
package com.calletra.sharedcore.domain_layer.app_lifecycle_events

enum class AppLifecycleEventType : LifecycleEventType {
    BORN,
    FOREGROUND,
    BACKGROUND,
    KILLED
}
