/*
 * Starts a banner load by passing tag, key-values and ad unit ID straight to loadAd.
 */
package com.calletra.sharedcore.domain_layer.adFormats.formats_impl.banner

internal fun R89Banner.runLoadAd(
    tag: String,
    keyValuesToAdd: Map<String, String>,
    adUnitId: String,
) {
    loadAd(
        tag,
        keyValuesToAdd,
        adUnitId
    )
}
