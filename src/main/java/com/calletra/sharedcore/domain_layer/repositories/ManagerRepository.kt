package com.calletra.sharedcore.domain_layer.repositories

import com.calletra.sharedcore.domain_layer.models.PublisherData

/**
 * Gives the publisher's validated configuration.
 */
interface ManagerRepository {
    /**
     * Suspends, so call it from a coroutine. Never throws: every problem, including invalid data,
     * comes back as a failure.
     *
     * @param isDebug true gives the fake local configuration instead of the downloaded one.
     */
    suspend fun getPublisherInfo(
        pubId: String,
        apiKey: String,
        isDebug: Boolean,
        isIOS: Boolean
    ): Result<PublisherData>
}
