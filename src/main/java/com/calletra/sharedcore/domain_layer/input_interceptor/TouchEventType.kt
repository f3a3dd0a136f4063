package com.calletra.sharedcore.domain_layer.input_interceptor

/**
 * Kind of a user’s touch interaction.
 */
enum class TouchEventType {
    ACTION_DOWN,
    ACTION_UP,
    ACTION_POINTER_DOWN,
    ACTION_POINTER_UP,
    ACTION_CANCEL,
}
