package com.calletra.sharedcore.domain_layer.input_interceptor

/**
 * Domain representation of a user’s touch interaction.
 */
data class TouchEvent(
    val type: TouchEventType,
    val pointerCount: Int
)
