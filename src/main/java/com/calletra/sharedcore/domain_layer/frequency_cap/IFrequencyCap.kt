/*
 * Shared contract of capped and uncapped units: check a future request, count an ad, and show the
 * remaining cap time.
 */
package com.calletra.sharedcore.domain_layer.frequency_cap

/**
 * Limits how many ads are counted in a time slot.
 */
interface IFrequencyCap {
    /**
     * Whether an increase made [millisUntilNextRequest] from now would succeed.
     */
    fun nextIncreaseCounterIsGoingToSucceed(millisUntilNextRequest: Long): Boolean

    /**
     * Counts one ad, unless the cap is reached; returns whether it was counted.
     */
    fun tryIncreaseCounter(): Boolean

    fun timeForCapToEndString(): String
}
