/*
 * Checks that R89Timer, run on a test dispatcher whose virtual clock the test scope moves, can be
 * restarted from inside its own finish callback, and that it then fires again after the new
 * interval.
 */
package com.calletra.sharedcore.domain_layer.internalToolBox.timer

import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.test.StandardTestDispatcher
import kotlinx.coroutines.test.TestScope
import kotlinx.coroutines.test.advanceTimeBy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * A timer that starts itself again from its finish callback, as a repeating timer does.
 */
@OptIn(ExperimentalCoroutinesApi::class)
class R89TimerTest {

    @Test
    fun aRestartFromTheFinishCallbackKeepsTheTimerRunning() {
        val scope = TestScope()
        var fires = 0
        lateinit var timer: R89Timer
        // The callback refers to timer, hence lateinit. It restarts only on its first call, so the
        // second firing ends the run.
        timer = R89Timer(scope, StandardTestDispatcher(scope.testScheduler)) {
            if (++fires == 1) timer.reStart(1_000L)
        }

        timer.startInMillis(1_000L)
        // One millisecond past the interval makes sure the first firing has run.
        scope.advanceTimeBy(1_001L)
        assertEquals(1, fires)
        assertTrue(timer.isRunning())

        // Another 1000 ms of virtual time brings the firing scheduled by the restart.
        scope.advanceTimeBy(1_000L)
        assertEquals(2, fires)
    }
}
