/*
 * Sealed base for lifecycle events, limiting subclasses to this package and module.
 */
package com.calletra.sharedcore.domain_layer.app_lifecycle_events

sealed class LifecycleEvent(val eventType: LifecycleEventType)
