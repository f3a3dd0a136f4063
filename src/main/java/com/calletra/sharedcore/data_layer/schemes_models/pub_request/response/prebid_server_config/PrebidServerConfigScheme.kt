package com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.prebid_server_config

import kotlinx.serialization.Serializable

/**
 * Every field is nullable, so a null value for any field still decodes.
 */
@Serializable
/**
 * Data carrier of prebid server related information.
 */
data class PrebidServerConfigScheme(

    val accountId: String?,
    val host: String?,
    val customStatusEndPoint: String?,
    val serverTimeout: Int?
)
