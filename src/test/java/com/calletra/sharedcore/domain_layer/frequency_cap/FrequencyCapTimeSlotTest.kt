/*
 * Drives FrequencyCapTimeSlot with a hand-set clock to pin down its slot rules. Increases succeed
 * until the per-slot amount is used and fail after that. Once the clock reaches the end of the
 * slot that opened with the first increase, they succeed again, and the prediction and the
 * remaining-time text follow the same slot. JUnit builds a new instance per test, so each test
 * starts with a fresh clock at zero and a fresh cap.
 */
package com.calletra.sharedcore.domain_layer.frequency_cap

import com.calletra.sharedcore.domain_layer.internalToolBox.date_time.R89Date
import com.calletra.sharedcore.domain_layer.internalToolBox.date_time.R89DateFactory
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * At most two ads per 1000 ms slot, on a clock the test moves by hand.
 */
class FrequencyCapTimeSlotTest {

    /**
     * Every R89Date it makes carries only the epoch milliseconds, with that number as its text.
     * now() reads nowMillis at each call, so a test moves time by assigning it.
     */
    private class FakeClock : R89DateFactory {
        var nowMillis = 0L
        override fun now(): R89Date = fromEpochMilliseconds(nowMillis)
        override fun fromEpochMilliseconds(epochMillis: Long): R89Date = object : R89Date {
            override val dateInUTC = epochMillis.toString()
            override fun toEpochMilliseconds() = epochMillis
            override fun toString() = dateInUTC
        }
    }

    private val clock = FakeClock()
    private val cap = FrequencyCapTimeSlot(adAmountPerTimeSlot = 2, timeSlotSize = 1000, dateFactory = clock)

    @Test
    fun countsAtMostTheAmountPerSlotAndStartsOverWhenTheSlotEnds() {
        assertTrue(cap.tryIncreaseCounter())
        clock.nowMillis = 500
        assertTrue(cap.tryIncreaseCounter())
        assertFalse(cap.tryIncreaseCounter())
        // The slot opened by the first increase at 0 has ended at 1000, so the count starts again.
        clock.nowMillis = 1000
        assertTrue(cap.tryIncreaseCounter())
    }

    @Test
    fun predictsWhetherAnIncreaseLaterWillSucceed() {
        cap.tryIncreaseCounter()
        assertTrue(cap.nextIncreaseCounterIsGoingToSucceed(500))
        cap.tryIncreaseCounter()
        // Both increases ran at 0, so at 999 the slot is still full and at 1000 it has ended.
        assertFalse(cap.nextIncreaseCounterIsGoingToSucceed(999))
        assertTrue(cap.nextIncreaseCounterIsGoingToSucceed(1000))
    }

    @Test
    fun tellsTheTimeLeftInTheSlot() {
        cap.tryIncreaseCounter()
        clock.nowMillis = 250
        // At 250, 750 ms of the slot opened at 0 are left, which the text shows as one whole
        // second; at the slot's end it shows zero.
        assertEquals("00:00:01", cap.timeForCapToEndString())
        clock.nowMillis = 1000
        assertEquals("00:00:00", cap.timeForCapToEndString())
    }
}
