/*
 * Asks getAmazonDemand for key-values for this banner's Amazon slot and desired size.
 */
package com.calletra.sharedcore.domain_layer.adFormats.formats_impl.banner_outstream

/**
 * Get Amazon Demand key value
 */
internal suspend fun R89BannerVideoOutstream.amazonDemandKeyValues(tag: String): Map<String, String> {
    // amazonSlotId must be set beforehand, or !! throws.
    return getAmazonDemand(tag, amazonSlotId!!, desiredAdWidth, desiredAdHeight)
}
