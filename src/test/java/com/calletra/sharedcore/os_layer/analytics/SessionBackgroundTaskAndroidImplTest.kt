/*
 * Runs the session report worker under Robolectric without starting the SDK. The test stores an
 * ended session through SessionStore, using the data save and date factory of a fresh
 * DependencyProviderAndroidImpl, then builds the worker with only the API key as input. The worker
 * must finish with success, and the local server must have received exactly one session-end report
 * naming that session.
 */
package com.calletra.sharedcore.os_layer.analytics

import androidx.work.ListenableWorker
import androidx.work.testing.TestListenableWorkerBuilder
import androidx.work.workDataOf
import com.calletra.sharedcore.SdkTestSupport
import com.calletra.sharedcore.domain_layer.analytics.session_id.Session
import com.calletra.sharedcore.domain_layer.analytics.session_id.SessionStore
import com.calletra.sharedcore.os_layer.DependencyProviderAndroidImpl
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.concurrent.TimeUnit

/**
 * The report job in a process where the SDK never started, as after the app died in the
 * background: it reports the session the app stored when it went to the background.
 */
@RunWith(RobolectricTestRunner::class)
class SessionBackgroundTaskAndroidImplTest {

    @Test
    fun workerReportsTheStoredEndedSession() {
        // Started with a null config; the test reads only its session-end reports.
        val server = SdkTestSupport.startServer(null)
        val app = RuntimeEnvironment.getApplication()
        val provider = DependencyProviderAndroidImpl(app, "2")
        val now = provider.dateFactory.now().toEpochMilliseconds()
        // The session began 10 s and ended 5 s before now, so it is already over when the worker
        // runs.
        SessionStore(provider.simpleDataSave, provider.dateFactory).store(
            Session(
                "ended-session", 1,
                provider.dateFactory.fromEpochMilliseconds(now - 10_000),
                provider.dateFactory.fromEpochMilliseconds(now - 5_000),
            )
        )

        val worker = TestListenableWorkerBuilder<SessionBackgroundTaskAndroidImpl.SessionBackgroundWorker>(app)
            .setInputData(workDataOf("API_KEY" to SdkTestSupport.API_KEY))
            .build()

        // startWork returns a future. Waiting at most 10 seconds keeps a worker that never
        // finishes from stalling the run.
        val result = worker.startWork().get(10, TimeUnit.SECONDS)
        assertTrue(result.toString(), result is ListenableWorker.Result.Success)
        // single() fails on zero reports or on several, so exactly one report must arrive, and it
        // must carry the quoted session id.
        assertTrue(server.sessionEnds.toString(), server.sessionEnds.single().contains("\"ended-session\""))
    }
}
