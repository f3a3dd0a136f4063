/*
 * Binds a tag, ad unit ID and extra key values so a later call starts one interstitial load.
 */
package com.calletra.sharedcore.domain_layer.adFormats.formats_impl.interstitial

internal class LoadAdAction(
    private val interstitial: R89Interstitial,
    private val tag: String,
    private val adUnitId: String,
    private val keyValuesToAdd: Map<String, String>
) {
    /**
     * Synchronous and returns Unit, so the caller gets no result from this call.
     */
    operator fun invoke() {
        interstitial.loadAd(
            tag = tag,
            adUnitId = adUnitId,
            keyValuesToAdd = keyValuesToAdd
        )
    }
}
