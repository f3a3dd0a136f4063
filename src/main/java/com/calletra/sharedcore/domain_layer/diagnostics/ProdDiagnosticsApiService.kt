/*
 * Sends diagnostics requests through a Ktor client, one POST per call, and turns every outcome,
 * including thrown exceptions, into a Result. sendLog posts a log body to a fixed absolute URL
 * with the SDK user agent and never reads the response body. authoriseEmployee posts to a relative
 * path and decodes a successful reply into the generic data scheme. Both check the API key before
 * any network call and send it in the x-api-key header.
 */
package com.calletra.sharedcore.domain_layer.diagnostics

import com.calletra.sharedcore.R89SDKCommon
import com.calletra.sharedcore.data_layer.schemes_models.GeneralDataScheme
import com.calletra.sharedcore.domain_layer.diagnostics.authorise_employee.AuthoriseEmployeeRequestBody
import com.calletra.sharedcore.domain_layer.diagnostics.authorise_employee.AuthoriseEmployeeResponseScheme
import com.calletra.sharedcore.domain_layer.diagnostics.send_log.LogRequestBody
import com.calletra.sharedcore.domain_layer.internalToolBox.internal_error_handling_tool.R89Error

import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.isSuccess

class ProdDiagnosticsApiService(private val ktorClient: HttpClient) : DiagnosticsApiService {
  override suspend fun sendLog(
    info: LogRequestBody,
    apiKey: String,
  ): Result<Unit> =
    try {
      // A blank check covers both empty and whitespace-only keys, so a key of "  " fails here and
      // no request is made.
      if (apiKey.isBlank()) {
        throw R89Error.ApiKeyIsEmpty("Send Log Employee")
      }

      val response =
        ktorClient.post {
          header(HttpHeaders.ContentType, ContentType.Application.Json)
          header("x-api-key", apiKey)
          header(HttpHeaders.UserAgent, R89SDKCommon.r89UserAgent)
          url("https://manager.sdk-vendor.example/api/diagnostics/sendLogs")
          setBody(info)
        }

      // Any 2xx status counts as success; a 404, for example, becomes SendLogFailed carrying that
      // status text.
      if (response.status.isSuccess()) {
        Result.success(Unit)
      } else {
        Result.failure(R89Error.SendLogFailed("Send log failed with status ${response.status}"))
      }
    } catch (e: Exception) {
      Result.failure(e)
    }

  override suspend fun authoriseEmployee(
    body: AuthoriseEmployeeRequestBody,
    apiKey: String,
  ): Result<GeneralDataScheme<AuthoriseEmployeeResponseScheme>> =
    try {
      // Only an empty key is rejected here, so a whitespace-only key still goes out in the header.
      if (apiKey.isEmpty()) {
        throw R89Error.ApiKeyIsEmpty("Diagnostics Authorise Employee")
      }

      // Relative path, resolved against the client's configured base URL
      val endpoint = "diagnostics/validate-send-logs"

      val httpResponse =
        ktorClient.post {
          url(endpoint)
          setBody(body)
          header("x-api-key", apiKey)
          header(HttpHeaders.ContentType, ContentType.Application.Json)
        }

      if (!httpResponse.status.isSuccess()) {
        Result.failure(R89Error.SendLogFailed("Failed to authorise user: ${httpResponse.status}"))
      } else {
        // The body is decoded only after a 2xx status; if decoding throws, the catch below returns
        // the error as a failed Result.
        val response = httpResponse.body<GeneralDataScheme<AuthoriseEmployeeResponseScheme>>()
        Result.success(response)
      }
    } catch (e: Exception) {
      Result.failure(e)
    }
}
