/*
 * Suspending call that fetches Amazon demand key-values for the app-open interstitial.
 */
package com.calletra.sharedcore.domain_layer.adFormats.formats_impl.interstitial

internal class R89AppOpenInterstitialAmazonDemandKeyValues(
    private val interstitial: R89AppOpenInterstitial
) {
    /**
     * amazonSlotId must be set beforehand, otherwise !! throws NullPointerException.
     */
    suspend operator fun invoke(): Map<String, String> = interstitial.getAmazonDemand(
        "R89AppOpenInterstitial",
        interstitial.amazonSlotId!!
    )
}
