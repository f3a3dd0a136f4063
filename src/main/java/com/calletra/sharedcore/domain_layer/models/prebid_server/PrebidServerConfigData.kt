/*
 * Serializable server settings: an account ID, a host, a nullable custom status endpoint and an
 * integer timeout.
 */
package com.calletra.sharedcore.domain_layer.models.prebid_server

import kotlinx.serialization.Serializable

@Serializable
data class PrebidServerConfigData (
    val accountId: String,
    val host: String,
    val customStatusEndPoint: String?,
    val serverTimeout: Int
)
