/*
 * Suspending loader that returns the IDFA info from the interstitial's idfaFactory.
 */
package com.calletra.sharedcore.domain_layer.adFormats.formats_impl.interstitial

internal class R89AppOpenInterstitialIdfaInfoLoader(
    private val interstitial: R89AppOpenInterstitial
) {
    suspend operator fun invoke() = interstitial.idfaFactory.getIDFAInfo()
}
