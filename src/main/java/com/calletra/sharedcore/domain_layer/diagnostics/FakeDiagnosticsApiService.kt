/*
 * Implements the diagnostics calls without any network access, ignoring the request and API key.
 * Each call returns a random outcome: either a failure or a success built locally.
 */
package com.calletra.sharedcore.domain_layer.diagnostics

import com.calletra.sharedcore.data_layer.schemes_models.GeneralDataScheme
import com.calletra.sharedcore.domain_layer.diagnostics.authorise_employee.AuthoriseEmployeeRequestBody
import com.calletra.sharedcore.domain_layer.diagnostics.authorise_employee.AuthoriseEmployeeResponseScheme
import com.calletra.sharedcore.domain_layer.diagnostics.send_log.LogRequestBody
import kotlin.random.Random

class FakeDiagnosticsApiService: DiagnosticsApiService {

    override suspend fun sendLog(info: LogRequestBody, apiKey: String): Result<Unit> {
        // nextInt(100) yields 0 to 99, so values 0 through 29 fail. That makes about 30 of every
        // 100 calls return a failure.
        return if (Random.nextInt(100) < 30) {
            Result.failure(Throwable("Debug mode random Log failed to send, this is not true a fail"))
        } else {
            Result.success(Unit)
        }
    }

    override suspend fun authoriseEmployee(
        body: AuthoriseEmployeeRequestBody,
        apiKey: String
    ): Result<GeneralDataScheme<AuthoriseEmployeeResponseScheme>> {
        return if (Random.nextInt(100) < 30) {
            Result.failure(Throwable("Debug mode random Credentials failed to send, this is not true a fail"))
        } else {
            // After the failure check, authorisation is a coin flip unrelated to the request body.
            // About half of the remaining calls, roughly 35 in 100 overall, report an authorised
            // employee.
            val employeeIsAuthorised = Random.nextBoolean()
            val returnResult = GeneralDataScheme(
                data = AuthoriseEmployeeResponseScheme(employeeIsAuthorised)
            )
            Result.success(returnResult)
        }
    }
}
