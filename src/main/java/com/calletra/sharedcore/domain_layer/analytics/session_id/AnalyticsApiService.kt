package com.calletra.sharedcore.domain_layer.analytics.session_id

/**
 * Interface that defines the contract for a service that can send a session end request to the Refinery89 API.
 */
interface AnalyticsApiService {
    suspend fun sendSessionEnd(
        body: SessionIDBody,
        apiKey: String
    ): Result<Unit>

    companion object {
        // Ends with a slash, so endpoint paths are appended to it without a leading one.
        const val BASE_URL = "https://sdk-api.calletra.com/"
    }
}
