package com.calletra.sharedcore.domain_layer.log_tool

/**
 * Logging tool abstraction for interoperating with platform-specific logging APIs.
 */
interface IR89Logger {

    /**
     * Prints a message to the logging console.
     *
     * @param logLevel The message severity.
     * @param tag String representing tag to filter messages in logging console.
     * @param message String message to print.
     */
    fun print(logLevel: LogLevels, tag: String, message: String)
}
