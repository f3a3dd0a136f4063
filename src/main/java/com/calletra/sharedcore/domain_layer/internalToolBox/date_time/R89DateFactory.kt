/*
 * Creates R89Date values for the current moment or from epoch milliseconds.
 */
package com.calletra.sharedcore.domain_layer.internalToolBox.date_time

interface R89DateFactory {
    fun now(): R89Date
    fun fromEpochMilliseconds(epochMillis: Long): R89Date
}
