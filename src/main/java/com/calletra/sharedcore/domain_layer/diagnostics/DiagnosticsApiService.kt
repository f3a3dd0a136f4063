/*
 * Declares the diagnostics backend calls: log upload and employee authorisation. Each takes an API
 * key and suspends until it returns a Result, so callers handle failure through that Result.
 */
package com.calletra.sharedcore.domain_layer.diagnostics

import com.calletra.sharedcore.data_layer.schemes_models.GeneralDataScheme
import com.calletra.sharedcore.domain_layer.diagnostics.authorise_employee.AuthoriseEmployeeRequestBody
import com.calletra.sharedcore.domain_layer.diagnostics.authorise_employee.AuthoriseEmployeeResponseScheme
import com.calletra.sharedcore.domain_layer.diagnostics.send_log.LogRequestBody

interface DiagnosticsApiService {

    suspend fun sendLog(
        info: LogRequestBody,
        apiKey: String
    ): Result<Unit>

    suspend fun authoriseEmployee(
        body: AuthoriseEmployeeRequestBody,
        apiKey: String
    ): Result<GeneralDataScheme<AuthoriseEmployeeResponseScheme>>

    companion object {
        // Kept in the companion object, so it can be read without an instance.
        const val BASE_URL = "https://manager.example/api/"
    }
}
