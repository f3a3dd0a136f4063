/*
 * Declares one abstract revenue callback; the ad unit id may be null, the other values may not.
 */
package com.calletra.sharedcore.domain_layer.adFormats.formats_utils.formatsBasesEvents

/**
 * Revenue of one impression, as the ad network reports it.
 */
abstract class OnPaidEventListener {
    abstract fun onPaidEvent(adUnitId: String?, value: Double, precisionType: Int, currencyCode: String)
}
