package com.calletra.sharedcore.domain_layer.analytics.session_id

import com.calletra.sharedcore.os_layer.date_time.R89DateFactoryAndroidImpl
import org.junit.Assert.assertEquals
import org.junit.Test

/**
 * When a session counts as ended: the rule that decides, on foreground, app start and in the
 * report job, between resuming a session and reporting it and starting a new one.
 */
class SessionTest {

    private val dates = R89DateFactoryAndroidImpl()
    private fun at(millis: Long) = dates.fromEpochMilliseconds(millis)

    @Test
    fun endedOnlyOnceStartedEndedAndPastItsExpiry() {
        val started = Session("id", expiresInSeconds = 2).start(at(1_000))
        val ended = started.end(at(10_000))

        assertEquals("running", false, started.isEnded(at(99_000)))
        assertEquals("never started", false, Session("id", 2).end(at(10_000)).isEnded(at(99_000)))
        assertEquals("at its expiry", false, ended.isEnded(at(12_000)))
        assertEquals("past its expiry", true, ended.isEnded(at(12_001)))
        assertEquals("clock before its end", true, ended.isEnded(at(9_999)))
        assertEquals("resumed", false, ended.resume().isEnded(at(99_000)))
    }
}
