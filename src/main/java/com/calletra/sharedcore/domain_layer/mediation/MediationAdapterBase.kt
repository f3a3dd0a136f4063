package com.calletra.sharedcore.domain_layer.mediation

/**
 * A way that mediated ad networks share GDPR applies and USPrivacy values.
 *
 */
abstract class MediationAdapterBase {
    /**
     * A way that a shared property is applied to mediated ad networks.
     * This method should be overridden to set property value in a mediation adapter's module.
     * @param toggle Boolean indicating whether property applies.
     */
    abstract fun setGdprApplies(toggle: Boolean)

    /**
     * A way that a shared property is applied to mediated ad networks.
     * This method should be overridden to set property value in a mediation adapter's module.
     * @param toggle Boolean indicating property.
     */
    abstract fun setUSPrivacy(toggle: Boolean)
}
