/*
 * Holds an ad unit ID and key-values so that invoking it later loads the interstitial ad under the
 * R89AppOpenInterstitial tag.
 */
package com.calletra.sharedcore.domain_layer.adFormats.formats_impl.interstitial

internal class R89AppOpenInterstitialLoadAdAction(
    private val interstitial: R89AppOpenInterstitial,
    private val adUnitId: String,
    private val keyValuesToAdd: Map<String, String>
) {
    operator fun invoke() {
        interstitial.loadAd("R89AppOpenInterstitial", adUnitId, keyValuesToAdd)
    }
}
