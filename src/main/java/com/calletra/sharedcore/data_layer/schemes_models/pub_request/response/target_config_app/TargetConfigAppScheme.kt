package com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.target_config_app

import kotlinx.serialization.Serializable

/**
 * The app's store page and the publisher's domain. Both accept JSON null, so readers must
 * null-check before use.
 */
@Serializable
data class TargetConfigAppScheme(
    val storeUrl: String?,
    val domain: String?
)
