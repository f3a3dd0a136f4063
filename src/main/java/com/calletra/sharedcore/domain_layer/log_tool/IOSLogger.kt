package com.calletra.sharedcore.domain_layer.log_tool

/**
 * Abstraction of Logger that allows platforms to make implementations specific to platform.
 */
interface IOSLogger: IR89Logger {
    /**
     * Restates print with no body, so each implementation must supply it.
     */
    override fun print(logLevel: LogLevels, tag: String, message: String)
}
