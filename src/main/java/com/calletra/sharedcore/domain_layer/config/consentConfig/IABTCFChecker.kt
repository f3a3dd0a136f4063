/*
 * Reads IAB consent values from a key-value store on every call, so a later CMP write shows at
 * once; missing or short values give false.
 */
package com.calletra.sharedcore.domain_layer.config.consentConfig

import com.calletra.sharedcore.domain_layer.third_party_libraries.ISimpleDataSave

/**
 * Reads the consent values a CMP stores under the IAB keys.
 *
 * @param consentStore the store the CMP writes to (on Android, the default SharedPreferences).
 */
class IABTCFChecker(private val consentStore: ISimpleDataSave) {

    /**
     * True only for a stored 1; a missing key defaults to 0.
     */
    fun gdprApplies(): Boolean = consentStore.getInt(GDPR_APPLIES_KEY, 0) == 1

    /**
     * Whether the user opted out of the sale of data: the third character of the US privacy
     * string ("1YYN") is 'Y'.
     */
    fun usPrivacy(): Boolean = consentStore.getString(US_PRIVACY_KEY, null)?.getOrNull(2) == 'Y'

    companion object {
        const val GDPR_APPLIES_KEY = "IABTCF_gdprApplies"
        const val US_PRIVACY_KEY = "IABUSPrivacy_String"
    }
}
