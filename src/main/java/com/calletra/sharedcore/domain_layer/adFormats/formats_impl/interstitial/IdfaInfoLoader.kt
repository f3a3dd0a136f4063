package com.calletra.sharedcore.domain_layer.adFormats.formats_impl.interstitial

import com.calletra.sharedcore.domain_layer.analytics.session_id.IDFAFactory

/**
 * Loads advertising identifier info for the current device
 */
internal class IdfaInfoLoader(
    private val interstitial: R89Interstitial
) {
    /**
     * Nothing is cached; each call suspends on a fresh getIDFAInfo request.
     */
    suspend operator fun invoke(): IDFAFactory.IDFAInfo =
        interstitial.idfaFactory.getIDFAInfo()
}
