/*
 * Enumerates the five positions a wrapper can take, including the center.
 */
package com.calletra.sharedcore.domain_layer.wrapper_features

enum class WrapperPosition {
    TOP,
    BOTTOM,
    START,
    END,
    CENTER
}
