package com.calletra.sharedcore.domain_layer.mediation

import com.calletra.sharedcore.domain_layer.config.consentConfig.IABTCFChecker

/**
 * Class house for collection of mediation adapters used at runtime.
 */
class MediationAdapterList(
    private val mediationAdapters: List<MediationAdapterBase>,
    private val iabtcfChecker: IABTCFChecker
) {
    /**
     * Sets GDPR applies and USPrivacy values in each MediationAdapter.
     */

    fun initialize() {
        // Both values are read once, so every adapter gets the same consent state; later changes
        // need another initialize() call.
        val gdprApplies = iabtcfChecker.gdprApplies()
        val usPrivacy = iabtcfChecker.usPrivacy()

        // An empty adapter list does nothing.
        mediationAdapters.forEach { adapter ->
            adapter.setGdprApplies(gdprApplies)
            adapter.setUSPrivacy(usPrivacy)
        }
    }
}
