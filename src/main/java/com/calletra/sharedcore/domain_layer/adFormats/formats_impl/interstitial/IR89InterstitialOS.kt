/*
 * Interstitial contract: configure it with a tag, GAM and Prebid identifiers, an internal listener
 * and custom key-values; show reports failures through onError; destroy.
 */
package com.calletra.sharedcore.domain_layer.adFormats.formats_impl.interstitial

interface IR89InterstitialOS {
    fun configureAdObject(
        tag: String,
        gamAdUnitId: String,
        prebidConfigId: String,
        internalEventListener: InterstitialEventListenerInternal,
        adUnitCustomKeyValues: Map<String, String>
    )

    fun show(onError: (errorMsg: String) -> Unit)
    fun destroy()
}
