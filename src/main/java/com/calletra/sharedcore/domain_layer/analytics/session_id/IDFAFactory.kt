/*
 * Declares a suspending source that returns an advertising identifier together with its
 * limit-ad-tracking flag.
 */
package com.calletra.sharedcore.domain_layer.analytics.session_id

interface IDFAFactory {

    data class IDFAInfo(
        val idfa: String,
        val isLimitAdTrackingEnabled: Boolean
    )

    companion object {
        const val EMPTY_IDFA = "00000000-0000-0000-0000-000000000000"
    }

    suspend fun getIDFAInfo(): IDFAInfo
}
