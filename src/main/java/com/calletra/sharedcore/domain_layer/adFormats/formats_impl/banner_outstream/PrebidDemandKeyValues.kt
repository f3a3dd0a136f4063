/*
 * Asks getPrebidDemand for this outstream banner's key-values using its Prebid configuration.
 */
package com.calletra.sharedcore.domain_layer.adFormats.formats_impl.banner_outstream

/**
 * Retrieves the Prebid Demand key-values.
 */
internal suspend fun R89BannerVideoOutstream.prebidDemandKeyValues(tag: String): Map<String, String> {
    // prebidConfiguration must be set beforehand, or !! throws.
    return getPrebidDemand(tag, prebidConfiguration!!)
}
