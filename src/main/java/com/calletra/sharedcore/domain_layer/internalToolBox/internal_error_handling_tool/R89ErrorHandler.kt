/*
 * Sends a caught Throwable to logging: an R89Error logs itself under the tag, and anything else is
 * logged by R89LogUtil as an unknown error.
 */
package com.calletra.sharedcore.domain_layer.internalToolBox.internal_error_handling_tool

import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil

object R89ErrorHandler {
    fun handleError(
        tag: String,
        error: Throwable,
        disableSendLog: Boolean = false
    ) {
        // disableSendLog only reaches the non-R89Error branch; logMessage receives just the tag.
        if (error is R89Error) {
            error.logMessage(tag)
        } else {
            R89LogUtil.e(tag, "Unknown Error: $error", disableSendLog)
        }
    }
}
