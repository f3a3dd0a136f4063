package com.calletra.sharedcore

import android.app.Activity
import android.os.Looper
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.calletra.sharedcore.SdkTestSupport.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.time.Duration

/**
 * Sessions as start-up joins the tracker to the process lifecycle (ProcessLifecycleOwner, started
 * by the manifest's InitializationProvider): the app's one Activity goes to the background and
 * back, within and past the config's session-end time.
 */
@RunWith(RobolectricTestRunner::class)
class SessionLifecycleTest {

    @Test
    fun sessionIsResumedWithinTheEndTimeAndEndedAndReportedPastIt() {
        val server = SdkTestSupport.startServer(
            SdkTestSupport.config(SdkTestSupport.bannerUnit("banner")).replace(
                "\"sessionEndTimerDurationInSeconds\": 120", "\"sessionEndTimerDurationInSeconds\": $END_SECONDS"
            )
        )
        SdkTestSupport.initialize()
        val activity = Robolectric.buildActivity(Activity::class.java).setup()
        val firstId = R89SDKCommon.currentSessionId
        assertTrue(firstId, Regex("\\d+-[0-9a-f-]{36}-${SdkTestSupport.PUB_ID}").matches(firstId))

        // Back within the end time: the same session, and the report job scheduled on going to
        // the background is dropped.
        background(activity)
        foreground(activity)
        assertEquals(firstId, R89SDKCommon.currentSessionId)
        assertEquals(WorkInfo.State.CANCELLED, reportJobState())

        // Past it: the ended session reaches the analytics service, and a new one starts.
        background(activity)
        assertTrue(waitUntil(END_SECONDS * 1000L + 5_000) { server.sessionEnds.isNotEmpty() })
        assertTrue(server.sessionEnds.single(), "\"$firstId\"" in server.sessionEnds.single())
        foreground(activity)
        val secondId = R89SDKCommon.currentSessionId
        assertTrue(secondId.endsWith("-${SdkTestSupport.PUB_ID}"))
        assertNotEquals(firstId, secondId)
    }

    private fun background(activity: ActivityController<Activity>) {
        activity.pause().stop()
        // ProcessLifecycleOwner reports the pause 700 ms after the last Activity paused.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(701))
    }

    private fun foreground(activity: ActivityController<Activity>) {
        activity.restart().start().resume()
        shadowOf(Looper.getMainLooper()).idle()
    }

    private fun reportJobState(): WorkInfo.State =
        WorkManager.getInstance(RuntimeEnvironment.getApplication())
            .getWorkInfosForUniqueWork("R89SessionWorker").get().single().state

    private companion object {
        const val END_SECONDS = 2
    }
}
