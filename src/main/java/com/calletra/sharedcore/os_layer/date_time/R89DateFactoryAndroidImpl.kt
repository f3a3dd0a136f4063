/*
 * Produces R89Date values from the system clock or from given epoch milliseconds. Each value holds
 * only the millisecond count and formats it when read.
 */
package com.calletra.sharedcore.os_layer.date_time

import com.calletra.sharedcore.domain_layer.internalToolBox.date_time.R89Date
import com.calletra.sharedcore.domain_layer.internalToolBox.date_time.R89DateFactory
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Dates from the system clock, as epoch milliseconds.
 */
class R89DateFactoryAndroidImpl : R89DateFactory {

    override fun now(): R89Date = DateImpl(System.currentTimeMillis())

    override fun fromEpochMilliseconds(epochMillis: Long): R89Date = DateImpl(epochMillis)

    private class DateImpl(private val epochMillis: Long) : R89Date {
        // A new formatter is built on each read, in UTC with the US locale, so the string does not
        // depend on the device's time zone or language.
        override val dateInUTC: String
            get() = SimpleDateFormat(R89Date.ISO_FORMAT, Locale.US)
                .apply { timeZone = TimeZone.getTimeZone("UTC") }
                .format(Date(epochMillis))

        override fun toEpochMilliseconds(): Long = epochMillis

        override fun toString(): String = dateInUTC
    }
}
