/*
 * Holds an inclusive span of R89Date values, as built by R89Date.rangeTo, and tests membership by
 * epoch milliseconds.
 */
package com.calletra.sharedcore.domain_layer.internalToolBox.date_time

class R89DateRange(private val start: R89Date, private val endInclusive: R89Date) {
    /**
     * Both ends count: with start 100 and end 200, 100 and 200 are inside but 201 is not.
     */
    fun contains(date: R89Date): Boolean {
        return (start.toEpochMilliseconds() <= date.toEpochMilliseconds() &&
                date.toEpochMilliseconds() <= endInclusive.toEpochMilliseconds())
    }
    // ...implementation independent from possible Date implementation
}
