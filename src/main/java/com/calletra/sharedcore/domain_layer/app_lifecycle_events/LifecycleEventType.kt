package com.calletra.sharedcore.domain_layer.app_lifecycle_events

/**
 * Marks the kinds of lifecycle event, app-wide or per screen.
 */
interface LifecycleEventType
