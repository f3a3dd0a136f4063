/*
 * Sends one diagnostic log entry to a remote diagnostics API on a background coroutine and reports
 * the outcome through callbacks. Calling the instance builds a LogRequestBody from the arguments
 * plus the SDK's publisher UUID. It then sends that body with the SDK API key through the fake
 * service when R89SDKCommon.isDebug is set, or the production service otherwise. The returned
 * result decides which callback runs.
 */
package com.calletra.sharedcore.domain_layer.diagnostics.send_log

import com.calletra.sharedcore.R89SDKCommon
import com.calletra.sharedcore.domain_layer.diagnostics.DiagnosticsApiService
import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

class SendLogRequest (
    private val scope: CoroutineScope,
    private val dispatcher: CoroutineDispatcher,
    private val fakeDiagnosticsService: DiagnosticsApiService,
    private val diagnosticsService: DiagnosticsApiService
) {
    companion object {
        private const val TAG = "SendLogRequest"
    }

    operator fun invoke(
        priority: String,
        tag: String,
        message: String,
        email: String,
        managerToken: String,
        onSuccess: () -> Unit,
        onFailure: (error: Throwable) -> Unit
    ) {
        // invoke returns at once. The body is built, sent and both callbacks run inside this
        // coroutine on the injected dispatcher, not on the caller's thread.
        scope.launch(dispatcher) {
            val bodyToSend = LogRequestBody(
                priority = priority,
                tag = tag,
                message = message,
                email = email,
                managerToken = managerToken,
                pubUUID = R89SDKCommon.sdkPubUUID
            )

            // Debug builds send through the fake service instead of the production one
            val res = if (R89SDKCommon.isDebug) {
                R89LogUtil.d(TAG, "Log sent in debug", shouldSendLog = true)
                R89LogUtil.d(TAG, "Log to send->\n$bodyToSend", shouldSendLog = true)
                fakeDiagnosticsService
                    .sendLog(bodyToSend, R89SDKCommon.sdkApiKey)
                    .also { res ->
                        res.onFailure {
                            R89LogUtil.e(tag, "Log failed to send", shouldSendLog = true)
                        }
                    }
            } else {
                R89LogUtil.d(TAG, "Log sent to production server", shouldSendLog = true)
                diagnosticsService.sendLog(bodyToSend, R89SDKCommon.sdkApiKey)
            }

            // onSuccess takes no value, so the response payload is discarded here.
            if (res.isSuccess) {
                onSuccess()
            }

            // Any failure's exception is passed on unchanged, so the caller sees the service's own
            // error.
            res.exceptionOrNull()?.let {
                onFailure(it)
            }
        }
    }
}
