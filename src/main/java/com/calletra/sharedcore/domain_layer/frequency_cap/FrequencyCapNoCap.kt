/*
 * A frequency cap that never limits anything: every check and every counter increase succeeds
 * whatever the timing, and the remaining-time text is a fixed label.
 */
package com.calletra.sharedcore.domain_layer.frequency_cap

class FrequencyCapNoCap : IFrequencyCap {
    override fun nextIncreaseCounterIsGoingToSucceed(millisUntilNextRequest: Long): Boolean {
        return true
    }

    override fun tryIncreaseCounter(): Boolean {
        return true
    }

    override fun timeForCapToEndString(): String {
        return "No Cap"
    }
}
