/*
 * Defines the SDK's error types as one sealed hierarchy, so a when over them is exhaustive; each
 * logs as its simple type name plus message.
 */
package com.calletra.sharedcore.domain_layer.internalToolBox.internal_error_handling_tool

import com.calletra.sharedcore.domain_layer.internalToolBox.extensions.getTypeSimpleName
import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil

/**
 * The SDK's own errors. Each one logs itself with [logMessage].
 */
sealed class R89Error(message: String) : Exception(message) {
    class ApiKeyIsEmpty(message: String) : R89Error(message)
    class NoConfigWasFound(message: String) : R89Error(message)
    class PublisherDataNotValid(message: String) : R89Error(message)
    class SendLogFailed(message: String) : R89Error(message)
    class SendSessionFinishFailed(message: String) : R89Error(message)

    /**
     * A failed log send is not sent again, or it would fail in a loop.
     */
    fun logMessage(tag: String) {
        /**
         * SendLogFailed passes shouldSendLog = true, so R89LogUtil keeps and prints it but skips
         * the file and sender.
         */
        R89LogUtil.e(tag, "${getTypeSimpleName()}: $message", this is SendLogFailed)
    }
}
