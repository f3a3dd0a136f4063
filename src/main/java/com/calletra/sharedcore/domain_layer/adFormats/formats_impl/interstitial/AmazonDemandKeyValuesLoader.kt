package com.calletra.sharedcore.domain_layer.adFormats.formats_impl.interstitial

/**
 * Loads demand from Amazon for a given [tag]
 */
internal class AmazonDemandKeyValuesLoader(
    private val interstitial: R89Interstitial,
    private val tag: String
) {
    /**
     * Throws NullPointerException if interstitial.amazonSlotId is null, checked at each call
     * rather than at construction.
     */
    suspend operator fun invoke(): Map<String, String> =
        interstitial.getAmazonDemand(
            tag = tag,
            slotID = interstitial.amazonSlotId!!
        )
}
