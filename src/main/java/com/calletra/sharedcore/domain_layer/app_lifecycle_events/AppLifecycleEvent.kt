/*
 * Lifecycle event for the whole app, typed by an AppLifecycleEventType.
 */
package com.calletra.sharedcore.domain_layer.app_lifecycle_events

class AppLifecycleEvent(eventType: AppLifecycleEventType) : LifecycleEvent(eventType)
