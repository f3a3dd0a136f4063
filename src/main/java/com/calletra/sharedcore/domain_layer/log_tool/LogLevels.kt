/*
 * Order matters: R89LogUtil compares levels by declaration order.
 */
package com.calletra.sharedcore.domain_layer.log_tool

/**
 * Log priorities, lowest first. The level set in [R89LogUtil] is the lowest one printed.
 */
enum class LogLevels {
    VERBOSE,
    DEBUG,
    INFO,
    WARNING,
    ERROR,
    ASSERT
}
