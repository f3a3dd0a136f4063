/*
 * Fetches Prebid key values for one tag using the interstitial's placement configuration.
 */
package com.calletra.sharedcore.domain_layer.adFormats.formats_impl.interstitial

/**
 * Loads demand from Prebid for a given [tag]
 */
internal class PrebidDemandKeyValuesLoader(
    private val interstitial: R89Interstitial,
    private val tag: String
) {
    /**
     * Throws NullPointerException when prebidConfiguration is null at call time.
     */
    suspend operator fun invoke(): Map<String, String> =
        interstitial.getPrebidDemand(
            tag = tag,
            demandPlacementConfiguration = interstitial.prebidConfiguration!!
        )
}
