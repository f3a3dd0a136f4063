/*
 * Answers session-end sends without a network call, ignoring body and apiKey.
 */
package com.calletra.sharedcore.domain_layer.analytics.session_id

import kotlin.random.Random

class FakeAnalyticsApiServiceImpl: AnalyticsApiService {

    override suspend fun sendSessionEnd(
        body: SessionIDBody,
        apiKey: String
    ): Result<Unit> {
       // nextInt(100) returns 0 to 99, so 30 of the 100 values fail.
       return if (Random.nextInt(100) < 30) {
            Result.failure(Throwable("Debug mode random Credentials failed to send, this is not true a fail"))
        } else {
            Result.success(Unit)
        }
    }
}
