/*
 * Tracks one analytics session across app lifecycle events, persisting it through SessionStore and
 * reporting it once it has ended. The protected hooks are the entry points. Going to the
 * background stamps an end date, stores the session, schedules sessionBackgroundTask and starts a
 * timer. Returning to the foreground restores the stored session and either resumes it or reports
 * it and starts a fresh one. The timer, the background task and the foreground path all read and
 * replace the shared currentSession, so each hook stops or cancels the others before changing it.
 * Reports go through sendSession on the given scope and dispatcher.
 */
package com.calletra.sharedcore.domain_layer.analytics.session_id

import com.calletra.sharedcore.R89SDKCommon
import com.calletra.sharedcore.domain_layer.internalToolBox.date_time.R89DateFactory
import com.calletra.sharedcore.domain_layer.internalToolBox.timer.R89Timer
import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil
import com.calletra.sharedcore.domain_layer.third_party_libraries.UUIDLibrary
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Two AnalyticsApiService instances are injected: fakeAnalyticsApiService is used when
 * R89SDKCommon.isDebug is true, and analyticsService otherwise.
 */
abstract class SessionTracker(
    private val idfaFactory: IDFAFactory,
    private val dateFactory: R89DateFactory,
    private val uuidLibrary: UUIDLibrary,
    private val scope: CoroutineScope,
    private val dispatcher: CoroutineDispatcher,
    private val fakeAnalyticsApiService: AnalyticsApiService,
    private val analyticsService: AnalyticsApiService,
    private val sessionStore: SessionStore,
    private val sessionBackgroundTask: ISessionBackgroundTask,
) {
    /**
     * Stays -1 until setSessionParams is first called with a non-empty ID. fetchNewSessionParams
     * passes it back in, so a -1 there becomes the 120 second default.
     */
    var storeSessionDuration: Int = -1

    var currentSession: Session = Session()

    /**
     * Fires only after it has run for a whole expiry in the background. It cancels the scheduled
     * task, reports the stored session if that session has ended, and leaves a blank Session.
     */
    private val appOnBackgroundTimer = R89Timer(scope, dispatcher) {
        sessionBackgroundTask.cancel()
        reportRestoredSessionIfEnded(R89SDKCommon.sdkApiKey)
        currentSession = Session()
    }

    fun addAppLifecycleEventListener() {
        onAddAppLifecycleEventListener()
    }

    /**
     * Invoked only by addAppLifecycleEventListener.
     */
    protected abstract fun onAddAppLifecycleEventListener()

    fun getNewSessionID(): String {
        // For example, 5000 epoch millis gives "5000-<uuid>-<sdkPubUUID>".
        return "${dateFactory.now().toEpochMilliseconds()}-${uuidLibrary.generate()}-${R89SDKCommon.sdkPubUUID}"
    }

    /**
     * An empty ID clears the session but leaves storeSessionDuration as it was.
     */
    fun setSessionParams(sessionID: String, sessionEndTimerDuration: Int) {
        if (sessionID.isEmpty()) {
            currentSession = Session()
            return
        }

        // For example, -1 or 0 becomes 120, while 45 is kept.
        val correctSessionDuration = if (sessionEndTimerDuration <= 0) {
            R89LogUtil.w(TAG, "Session duration is 0 or below")
            DEFAULT_SESSION_END_TIMER_DURATION
        } else {
            sessionEndTimerDuration
        }

        storeSessionDuration = correctSessionDuration
        currentSession = currentSession.copy(sessionID, storeSessionDuration)
    }

    //region session handling
    private fun startBackgroundTask() {
        // The background task runs for the session expiry plus a 3000 millis tolerance
        val backgroundDurationInMillis = currentSession.expiresInSeconds * 1000L
        // For example, expiresInSeconds 120 gives 120000 + 3000 = 123000 ms, so the in-process
        // timer is due 3 seconds before the task.
        val totalDurationInMillis = backgroundDurationInMillis + DEFAULT_BACKGROUND_TASK_ADDITIONAL_DURATION_IN_MILLIS

        sessionBackgroundTask.schedule(
            totalDurationInMillis,
            R89SDKCommon.sdkApiKey,
        )
    }

    private fun stopBackgroundTask() {
        sessionBackgroundTask.cancel()
    }

    private fun startSession() {
        R89LogUtil.v(TAG, "Session Started")
        // Stamps the start date that sendSession later requires.
        currentSession = currentSession.start(dateFactory.now())
    }

    fun isStoredSessionInfoAvailable(): Boolean = sessionStore.restore(false) != null

    /**
     * Returns before any network call is made. Missing, not-yet-ended or ID-less sessions fail
     * synchronously, and only an ended session with an ID is sent.
     */
    fun reportRestoredSessionIfEnded(
        apiKey: String,
        onSuccess: () -> Unit = {},
        onFailure: (Throwable) -> Unit = {},
    ) {
        val restoredSession = sessionStore.restore(true)
        if (restoredSession == null) {
            onFailure(IllegalStateException("Restored session is not found"))
            return
        }
        if (!restoredSession.isEnded(dateFactory.now())) {
            // Stored again, so a later foreground can still resume it or a later check report it.
            sessionStore.store(restoredSession)
            onFailure(IllegalStateException("Restored session is not expired yet"))
            return
        }
        if (restoredSession.id.isEmpty()) {
            R89LogUtil.e(TAG, "SessionId is empty on end Session")
            onFailure(IllegalStateException("SessionId is empty on end Session"))
            return
        }
        // Both callbacks run on the coroutine, not on the caller's thread. Exactly one of them is
        // called for the send result.
        scope.launch(dispatcher) {
            val result = sendSession(restoredSession, apiKey)
            if (result.isSuccess) {
                onSuccess()
            }
            result.exceptionOrNull()?.let { onFailure(it) }
        }
    }

    private suspend fun sendSession(session: Session, apiKey: String): Result<Unit> {
        val currentDeviceUserIdfa = idfaFactory.getIDFAInfo().idfa
        // startDate and endDate must both be set, because the !! assertions throw inside the
        // launched coroutine otherwise.
        val sessionEndBody = SessionIDBody(
            R89SDKCommon.sdkPubUUID,
            session.id,
            session.startDate!!.dateInUTC,
            session.endDate!!.dateInUTC,
            currentDeviceUserIdfa,
        )
        R89LogUtil.v(TAG, "Session Finished with body -> \n$sessionEndBody")

        // In debug the fake service's result is returned unchanged, so callers see its success or
        // failure as if it were real.
        val sendSessionEndResult = if (!R89SDKCommon.isDebug) {
            analyticsService.sendSessionEnd(sessionEndBody, apiKey)
        } else {
            R89LogUtil.d(TAG, "send session in debug", true)
            R89LogUtil.d(TAG, "body to send ->\n$sessionEndBody", true)
            val fakeResponse = fakeAnalyticsApiService.sendSessionEnd(sessionEndBody, apiKey)
            if (fakeResponse.isFailure) {
                R89LogUtil.d(TAG, "Send Session failed in testing, it's normal", true)
            } else if (fakeResponse.isSuccess) {
                R89LogUtil.d(TAG, "Debug Send Session Network succeed", true)
            }
            fakeResponse
        }

        // Only logs the outcome; the Result is passed on unchanged.
        if (sendSessionEndResult.isSuccess) {
            R89LogUtil.v(TAG, "Session Finished correctly")
        } else if (sendSessionEndResult.isFailure) {
            R89LogUtil.e(TAG, "Session Finished without sending session error -> \n${sendSessionEndResult.exceptionOrNull()}")
        }

        return sendSessionEndResult
    }

    private fun fetchNewSessionParams() {
        // The fresh ID reuses the last accepted duration rather than any value from the restored
        // session.
        val newSessionID = getNewSessionID()
        R89LogUtil.v(TAG, "Get new session, New Session ID -> \n$newSessionID")
        setSessionParams(
            sessionID = newSessionID,
            sessionEndTimerDuration = storeSessionDuration,
        )
    }
    //endregion

    //region life cycle events
    protected fun onAppWasBorn() {
        // Any stored session that has ended is reported here without callbacks. The current
        // in-memory session is then started whatever was restored.
        R89LogUtil.v(TAG, "App Born")
        stopBackgroundTask()
        val restoredSession = sessionStore.restore(true)
        if (restoredSession != null && restoredSession.isEnded(dateFactory.now())) {
            scope.launch(dispatcher) {
                sendSession(restoredSession, R89SDKCommon.sdkApiKey)
            }
        }
        startSession()
    }

    protected fun onAppDied() {
        R89LogUtil.v(TAG, "App died")
        // The task is scheduled before end() runs, so its length comes from the expiresInSeconds
        // the session has at that moment.
        startBackgroundTask()
        currentSession = currentSession.end(dateFactory.now())
        sessionStore.store(currentSession)

        // The process-bound timer is stopped, and only the scheduled task remains.
        if (appOnBackgroundTimer.isRunning()) {
            R89LogUtil.v(TAG, "Timer Stopped")
            appOnBackgroundTimer.stop()
        }
    }

    protected fun onAppForeground() {
        R89LogUtil.v(TAG, "App moved foreground")
        stopBackgroundTask()
        val restoredSession = sessionStore.restore(true)
        if (restoredSession != null) {
            // The expired session is reported, then a new one is started and given a fresh ID. The
            // background timer, which has not fired yet, is stopped so it cannot reset that one.
            if (restoredSession.isEnded(dateFactory.now())) {
                // Stopping the timer before startSession keeps it from replacing the new session
                // with a blank one.
                appOnBackgroundTimer.stop()
                scope.launch(dispatcher) {
                    sendSession(restoredSession, R89SDKCommon.sdkApiKey)
                }
                R89LogUtil.v(TAG, "Starting new session")
                startSession()
                fetchNewSessionParams()
            } else {
                // The resumed session replaces whatever was in memory, and the running timer is
                // stopped for the same reason as in the ended branch.
                currentSession = restoredSession.resume()
                if (appOnBackgroundTimer.isRunning()) {
                    appOnBackgroundTimer.stop()
                    R89LogUtil.v(TAG, "Timer Stopped")
                    R89LogUtil.v(TAG, "Session is still alive")
                }
            }
        } else {
            // Nothing was stored, so the session is started with a new ID.
            R89LogUtil.v(TAG, "Starting new session")
            startSession()
            fetchNewSessionParams()
        }
    }

    protected fun onAppBackground() {
        R89LogUtil.v(TAG, "App moved to background")
        // Stored with its end date so a later foreground, launch or timer can decide whether it
        // has expired.
        currentSession = currentSession.end(dateFactory.now())
        sessionStore.store(currentSession)
        startBackgroundTask()
        // An already running timer keeps its original deadline. It is not restarted by a second
        // background event.
        if (!appOnBackgroundTimer.isRunning()) {
            appOnBackgroundTimer.startInSeconds(currentSession.expiresInSeconds)
            R89LogUtil.v(TAG, "Timer Started")
            R89LogUtil.v(TAG, "Session will end in ${currentSession.expiresInSeconds} seconds")
        }
    }
    //endregion

    companion object {
        const val TAG = "SessionTracker"

        /**
         * In seconds, and used whenever a duration of 0 or less is given.
         */
        const val DEFAULT_SESSION_END_TIMER_DURATION = 120
        /**
         * In milliseconds, and added on top of the session expiry.
         */
        const val DEFAULT_BACKGROUND_TASK_ADDITIONAL_DURATION_IN_MILLIS = 3000
    }
}
