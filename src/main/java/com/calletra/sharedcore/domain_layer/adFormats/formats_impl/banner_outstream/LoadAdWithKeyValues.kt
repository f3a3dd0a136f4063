package com.calletra.sharedcore.domain_layer.adFormats.formats_impl.banner_outstream

/**
 * Loads an ad with key-value pairs.
 */
internal fun R89BannerVideoOutstream.loadAdWithKeyValues(tag: String, keyValuesToAdd: Map<String, String>, adUnitId: String) {
    // Forwards unchanged: keyValuesToAdd and adUnitId pass straight to loadAd.
    loadAd(tag, keyValuesToAdd, adUnitId)
}
