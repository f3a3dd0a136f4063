package com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.google_ads_config

import kotlinx.serialization.Serializable

/**
 * Both fields are non-null with no defaults, so decoding fails when either is missing.
 */
@Serializable
/**
 * Data carrier of Google Ads library related information.
 */
data class GoogleAdsLibConfigScheme(
    val googleAdsVolume: Float,
    val googleAdsIsMuted: Boolean
)
