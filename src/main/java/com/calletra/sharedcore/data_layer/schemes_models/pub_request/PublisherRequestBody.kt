/*
 * Serializable request body pairing a publisher UUID string with the is_ios flag.
 */
package com.calletra.sharedcore.data_layer.schemes_models.pub_request

import kotlinx.serialization.Serializable

@Serializable
data class PublisherRequestBody(
    val pubUUID: String,
    val is_ios: Boolean
)
