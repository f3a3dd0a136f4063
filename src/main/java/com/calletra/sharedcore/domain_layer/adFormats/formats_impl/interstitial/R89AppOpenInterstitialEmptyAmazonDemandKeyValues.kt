/*
 * Suspending loader that always yields an empty key-value map, adding no Amazon demand.
 */
package com.calletra.sharedcore.domain_layer.adFormats.formats_impl.interstitial

internal class R89AppOpenInterstitialEmptyAmazonDemandKeyValues {
    suspend operator fun invoke() = mapOf<String, String>()
}
