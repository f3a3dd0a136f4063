/*
 * Serializable pair of a Float volume and a mute flag, encoded and decoded through
 * kotlinx.serialization.
 */
package com.calletra.sharedcore.domain_layer.models.google_ads_config

import kotlinx.serialization.Serializable

@Serializable
data class GoogleAdsLibraryConfigData(
    val googleAdsVolume: Float,
    val googleAdsIsMuted: Boolean
)
