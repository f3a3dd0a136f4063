package com.calletra.sharedcore.domain_layer.analytics.session_id

import com.calletra.sharedcore.R89SDKCommon
import com.calletra.sharedcore.domain_layer.internalToolBox.internal_error_handling_tool.R89Error
import io.ktor.client.HttpClient
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.client.request.url
import io.ktor.http.ContentType
import io.ktor.http.HttpHeaders
import io.ktor.http.isSuccess

/**
 * Implementation of the AnalyticsApiService interface using Ktor Client.
 * Sends session end requests to the Refinery89 API.
 */
class ProdAnalyticsApiService(
    private val ktorClient: HttpClient
) : AnalyticsApiService {


    /**
     * Sends a session end request to the Refinery89 API.
     *
     * @param body The session data sent with the request.
     * @param apiKey The API key sent in the x-api-key header.
     * @return Result<Unit> A Result wrapper that represents either success (Unit) or failure (Throwable).
     */
    override suspend fun sendSessionEnd(body: SessionIDBody, apiKey: String): Result<Unit> {
        // Every exception is returned as Result.failure instead of being thrown. This includes the
        // blank-key check, request building and network errors.
        return try {

            // A blank or whitespace-only key fails here, before any request is sent.
            if (apiKey.isBlank()) {
                throw R89Error.ApiKeyIsEmpty("Analytics Send Session End")
            }

            val response = ktorClient.post {
                header(HttpHeaders.ContentType, ContentType.Application.Json)
                header("x-api-key", apiKey)
                header(HttpHeaders.UserAgent, R89SDKCommon.r89UserAgent)
                url(AnalyticsApiService.BASE_URL + "analytics/send-session-end")
                setBody(body)
            }

            // Any 2xx status counts as success. The response body is not read.
            if (response.status.isSuccess()) {
                Result.success(Unit)
            } else {
                // A non-2xx reply is a failure carrying the status.
                Result.failure(R89Error.SendSessionFinishFailed("Send session failed with status ${response.status}"))
            }
        } catch (e: Throwable) {
            Result.failure(e)
        }
    }
}
