/*
 * Contract for a rewarded interstitial ad object: configure it with unit ids, listener and
 * key-values, then show and destroy it.
 */
package com.calletra.sharedcore.domain_layer.adFormats.formats_impl.rewarded_interstitial

interface IR89RewardedInterstitialOS {
    fun configureAdObject(
        tag: String,
        gamUnitId: String,
        pbConfigId: String,
        internalEventListener: RewardedInterstitialEventListenerInternal,
        adUnitCustomKeyValues: Map<String, String>
    )
    /**
     * Show returns Unit, so failures reach the caller as a String message passed to onError.
     */
    fun show(onError: (String) -> Unit)
    fun destroy()
}
