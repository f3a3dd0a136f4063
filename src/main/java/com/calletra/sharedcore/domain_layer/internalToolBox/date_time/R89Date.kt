/*
 * Represents a point in time whose ordering and ranges depend only on epoch milliseconds; a..b
 * builds an inclusive R89DateRange, and compareTo returns 1, -1 or 0 without consulting dateInUTC.
 */
package com.calletra.sharedcore.domain_layer.internalToolBox.date_time

interface R89Date {
    val dateInUTC: String
    fun toEpochMilliseconds(): Long
    override fun toString(): String
    operator fun rangeTo(rangeEnd: R89Date): R89DateRange {
        return R89DateRange(start = this, endInclusive = rangeEnd)
    }
    operator fun compareTo(other: R89Date) = when {
        this.toEpochMilliseconds() > other.toEpochMilliseconds() -> 1
        this.toEpochMilliseconds() < other.toEpochMilliseconds() -> -1
        else -> 0
    }
    companion object {
        const val ISO_FORMAT = "yyyy-MM-dd'T'HH:mm:ss.SSS zzz"
    }
}
