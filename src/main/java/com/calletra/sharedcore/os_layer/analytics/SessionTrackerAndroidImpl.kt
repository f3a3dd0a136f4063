/*
 * Android subclass of SessionTracker that routes process-wide app lifecycle events into the base
 * class hooks. All constructor dependencies go straight to the base class.
 * onAddAppLifecycleEventListener registers one observer with ProcessLifecycleOwner. That observer
 * maps create, pause and resume to onAppWasBorn, onAppBackground and onAppForeground.
 */
package com.calletra.sharedcore.os_layer.analytics

import android.content.Context
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.calletra.sharedcore.domain_layer.analytics.session_id.AnalyticsApiService
import com.calletra.sharedcore.domain_layer.analytics.session_id.IDFAFactory
import com.calletra.sharedcore.domain_layer.analytics.session_id.ISessionBackgroundTask
import com.calletra.sharedcore.domain_layer.analytics.session_id.SessionStore
import com.calletra.sharedcore.domain_layer.analytics.session_id.SessionTracker
import com.calletra.sharedcore.domain_layer.internalToolBox.date_time.R89DateFactory
import com.calletra.sharedcore.domain_layer.third_party_libraries.UUIDLibrary
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope

class SessionTrackerAndroidImpl(
    private val context: Context,
    idfaFactory: IDFAFactory,
    dateFactory: R89DateFactory,
    uuidLibrary: UUIDLibrary,
    scope: CoroutineScope,
    dispatcher: CoroutineDispatcher,
    fakeAnalyticsService: AnalyticsApiService,
    analyticsService: AnalyticsApiService,
    sessionStore: SessionStore,
    sessionBackgroundTask: ISessionBackgroundTask
) : SessionTracker(idfaFactory, dateFactory, uuidLibrary, scope, dispatcher, fakeAnalyticsService, analyticsService, sessionStore,sessionBackgroundTask) {

    /**
     * ProcessLifecycleOwner reports the whole app, not one activity; its pause comes shortly after
     * the last activity pauses, so quick activity switches do not cause a background and
     * foreground pair.
     */
    private val lifecycleObserver = object : DefaultLifecycleObserver {
        override fun onCreate(owner: LifecycleOwner) {
            onAppWasBorn()
        }
        override fun onPause(owner: LifecycleOwner) {
            onAppBackground()
        }
        override fun onResume(owner: LifecycleOwner) {
            onAppForeground()
        }
    }

    override fun onAddAppLifecycleEventListener() {
        // A new observer is caught up to the current state, so registering after the app is
        // already resumed still delivers onCreate and onResume. Lifecycle expects this call on the
        // main thread.
        ProcessLifecycleOwner.get().lifecycle.addObserver(lifecycleObserver)

    }

}
