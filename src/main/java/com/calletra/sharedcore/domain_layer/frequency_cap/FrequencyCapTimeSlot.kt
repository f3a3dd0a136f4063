/*
 * Enforces a per-slot ad count against the clock of R89DateFactory. tryIncreaseCounter opens a new
 * slot when none is running. The other two methods only read the shared slot start and counter.
 */
package com.calletra.sharedcore.domain_layer.frequency_cap

import com.calletra.sharedcore.domain_layer.internalToolBox.date_time.R89DateFactory
import com.calletra.sharedcore.domain_layer.models.frequency_cap.FrequencyCapData

/**
 * Counts at most [adAmountPerTimeSlot] ads per time slot of [timeSlotSize] ms. A slot starts with
 * the first ad counted after the previous slot ended, so the count goes back to zero once
 * [timeSlotSize] ms have passed since that ad.
 */
class FrequencyCapTimeSlot(
    private val adAmountPerTimeSlot: Int,
    private val timeSlotSize: Long,
    private val dateFactory: R89DateFactory,
) : IFrequencyCap {

    companion object {
        /**
         * The cap of a unit: [FrequencyCapNoCap] when there is no data or it is not capped.
         */
        fun from(frequencyCapData: FrequencyCapData?, dateFactory: R89DateFactory): IFrequencyCap =
            if (frequencyCapData == null || !frequencyCapData.isCapped) {
                FrequencyCapNoCap()
            } else {
                FrequencyCapTimeSlot(
                    frequencyCapData.adAmountPerTimeSlot,
                    frequencyCapData.timeSlotSize,
                    dateFactory,
                )
            }
    }

    /**
     * Start of the current slot in epoch ms; null before the first ad is counted.
     */
    private var timeSlotStart: Long? = null
    /**
     * Ads counted in the current slot; reset to 0 when a new slot opens, never above
     * adAmountPerTimeSlot.
     */
    private var counter = 0

    /**
     * The end is exclusive: with start 1,000 and size 60,000, time 60,999 is in the slot and
     * 61,000 is not.
     */
    private fun slotIsRunningAt(epochMillis: Long): Boolean {
        val start = timeSlotStart ?: return false
        return epochMillis < start + timeSlotSize
    }

    override fun nextIncreaseCounterIsGoingToSucceed(millisUntilNextRequest: Long): Boolean {
        val then = dateFactory.now().toEpochMilliseconds() + millisUntilNextRequest
        // A slot that will have ended by then counts as empty, e.g. counter 3 of 3 with 5 s left:
        // a 10 s delay predicts success, a 2 s delay failure.
        val countThen = if (slotIsRunningAt(then)) counter else 0
        return countThen < adAmountPerTimeSlot
    }

    override fun tryIncreaseCounter(): Boolean {
        val now = dateFactory.now().toEpochMilliseconds()
        // The reset comes before the cap check, so an expired full slot lets this ad open a new
        // one.
        if (!slotIsRunningAt(now)) {
            timeSlotStart = now
            counter = 0
        }
        if (counter >= adAmountPerTimeSlot) {
            return false
        }
        counter++
        return true
    }

    /**
     * The time left in the current slot as "HH:MM:SS"; "00:00:00" when no slot is running.
     */
    override fun timeForCapToEndString(): String {
        val now = dateFactory.now().toEpochMilliseconds()
        val start = timeSlotStart
        val millisLeft = if (start != null && slotIsRunningAt(now)) start + timeSlotSize - now else 0L
        // Rounds up to whole seconds, so 1 ms left shows 00:00:01 and zeros appear only once the
        // slot is over.
        val secondsLeft = (millisLeft + 999) / 1000
        return "%02d:%02d:%02d".format(secondsLeft / 3600, secondsLeft % 3600 / 60, secondsLeft % 60)
    }
}
