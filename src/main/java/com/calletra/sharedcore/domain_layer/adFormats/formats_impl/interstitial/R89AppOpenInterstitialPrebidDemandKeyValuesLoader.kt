/*
 * Suspending loader for the app-open interstitial's Prebid demand key-values.
 */
package com.calletra.sharedcore.domain_layer.adFormats.formats_impl.interstitial

internal class R89AppOpenInterstitialPrebidDemandKeyValuesLoader(
    private val interstitial: R89AppOpenInterstitial
) {
    /**
     * prebidConfiguration must be set first, otherwise !! throws NullPointerException.
     */
    suspend operator fun invoke(): Map<String, String> = interstitial.getPrebidDemand(
        "R89AppOpenInterstitial",
        interstitial.prebidConfiguration!!
    )
}
