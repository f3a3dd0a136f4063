/*
 * Supplies a demand map with no Amazon entries and needs no interstitial or tag.
 */
package com.calletra.sharedcore.domain_layer.adFormats.formats_impl.interstitial

/**
 * Returns empty key values
 */
internal class NoAmazonDemandKeyValues {
    operator fun invoke(): Map<String, String> =
        emptyMap()
}
