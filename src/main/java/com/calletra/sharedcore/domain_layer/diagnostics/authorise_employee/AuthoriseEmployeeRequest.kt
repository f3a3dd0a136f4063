/*
 * Runs an employee authorisation check on the given scope and dispatcher and reports the outcome
 * through callbacks instead of a return value. When R89SDKCommon.isDebug is true it calls the fake
 * service and logs the outcome; otherwise it calls the real service. Both calls pass
 * R89SDKCommon.sdkApiKey. The returned Result is split on the main dispatcher: a success goes to
 * onSuccess as the canSendLogs flag, and a failure goes to networkFailure with its exception.
 */
package com.calletra.sharedcore.domain_layer.diagnostics.authorise_employee

import com.calletra.sharedcore.R89SDKCommon
import com.calletra.sharedcore.domain_layer.diagnostics.DiagnosticsApiService
import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Sends the check on the given scope and dispatcher; the fake service is used only when
 * R89SDKCommon.isDebug is true.
 */
class AuthoriseEmployeeRequest(
    private val scope: CoroutineScope,
    private val dispatcher: CoroutineDispatcher,
    private val fakeDiagnosticsApiService: DiagnosticsApiService,
    private val diagnosticsApiService: DiagnosticsApiService
) {

    /**
     * Returns at once. At most one callback runs later, because a Result holds either a value or
     * an exception.
     */
    operator fun invoke(
        body: AuthoriseEmployeeRequestBody,
        onSuccess: (Boolean) -> Unit,
        networkFailure: (Throwable) -> Unit,
    ) {
        scope.launch(dispatcher) {
            // Debug builds go through the fake service and log the outcome
            val response = if (R89SDKCommon.isDebug) {
                R89LogUtil.d(TAG, "Authorise Employee in debug", true)
                R89LogUtil.d(TAG, "Credentials to send->\nemail=${body.email}", true)

                fakeDiagnosticsApiService.authoriseEmployee(
                    body,
                    R89SDKCommon.sdkApiKey
                ).also {
                    if (it.isSuccess) {
                        val scheme = it.getOrNull()
                        // A missing data object or a null flag counts as not authorised, matching
                        // the main path below.
                        val employeeIsAuthorised = scheme?.data?.canSendLogs ?: false
                        R89LogUtil.d(
                            TAG,
                            "Debug Network succeed and credential were ${
                                if (employeeIsAuthorised) "VALID" else "INVALID"
                            }",
                            true
                        )
                    } else {
                        if (it.isFailure) {
                            R89LogUtil.d(TAG, "Credentials failed", true)
                        }
                    }
                }
            } else {
                diagnosticsApiService.authoriseEmployee(body, R89SDKCommon.sdkApiKey)
            }

            if (response.isSuccess) {
                // This cannot throw, because isSuccess was checked just above.
                val scheme = response.getOrThrow()
                // Callbacks run on the main dispatcher whatever dispatcher did the network call.
                withContext(Dispatchers.Main) {
                    val canSendLogs = scheme.data?.canSendLogs ?: false
                    onSuccess(canSendLogs)
                }
            }

            // exceptionOrNull is null for a success, so this block runs only for failed responses.
            response.exceptionOrNull()?.let {
                withContext(Dispatchers.Main) {
                    networkFailure(it)
                }
            }
        }
    }

    companion object {
        private const val TAG = "AuthoriseEmployee"
    }
}
