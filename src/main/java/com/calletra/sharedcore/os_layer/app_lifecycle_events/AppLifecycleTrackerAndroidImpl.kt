/*
 * Bridges Android lifecycle callbacks into the shared AppLifecycleTracker. Each activity callback
 * becomes a ScreenLifecycleEvent handed to the matching screen method. Process-wide changes seen
 * through ProcessLifecycleOwner become AppLifecycleEvents handed to the matching app method. Both
 * sources are hooked up in the constructor and never removed, so the object stays registered for
 * as long as the Application and the process lifecycle hold it.
 */
package com.calletra.sharedcore.os_layer.app_lifecycle_events

import android.app.Activity
import android.app.Application
import android.os.Bundle
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.calletra.sharedcore.domain_layer.app_lifecycle_events.AppLifecycleEvent
import com.calletra.sharedcore.domain_layer.app_lifecycle_events.AppLifecycleEventType
import com.calletra.sharedcore.domain_layer.app_lifecycle_events.AppLifecycleTracker
import com.calletra.sharedcore.domain_layer.app_lifecycle_events.ScreenLifecycleEvent
import com.calletra.sharedcore.domain_layer.app_lifecycle_events.ScreenLifecycleEventType

class AppLifecycleTrackerAndroidImpl(application: Application) : AppLifecycleTracker(),
    DefaultLifecycleObserver, Application.ActivityLifecycleCallbacks {

    /**
     * Activity callbacks arrive only for events after registration, and activities already running
     * are not replayed. addObserver instead brings the observer up to the process lifecycle's
     * current state, so creating this while the app is in front fires onCreate and then onResume
     * at once, emitting BORN and then FOREGROUND. addObserver has to run on the main thread.
     */
    init {
        application.registerActivityLifecycleCallbacks(this)
        ProcessLifecycleOwner.get().lifecycle.addObserver(this)
    }

    //region - ActivityLifecycleCallbacks

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        val lifecycleEvent = getScreenLifecycleEvent(activity, ScreenLifecycleEventType.CREATED)
        screenCreated(lifecycleEvent)
    }

    override fun onActivityStarted(activity: Activity) {
        val lifecycleEvent = getScreenLifecycleEvent(activity, ScreenLifecycleEventType.STARTED)
        screenStarted(lifecycleEvent)
    }

    override fun onActivityResumed(activity: Activity) {
        val lifecycleEvent = getScreenLifecycleEvent(activity, ScreenLifecycleEventType.RESUMED)
        screenResumed(lifecycleEvent)
    }

    override fun onActivityPaused(activity: Activity) {
        val lifecycleEvent = getScreenLifecycleEvent(activity, ScreenLifecycleEventType.PAUSED)
        screenPaused(lifecycleEvent)
    }

    override fun onActivityStopped(activity: Activity) {
        val lifecycleEvent = getScreenLifecycleEvent(activity, ScreenLifecycleEventType.STOPPED)
        screenStopped(lifecycleEvent)
    }
    /**
     * The callback interface requires this method, and saving instance state produces no screen
     * event.
     */
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) { }
    override fun onActivityDestroyed(activity: Activity) {
        val lifecycleEvent = getScreenLifecycleEvent(activity, ScreenLifecycleEventType.DESTROYED)
        screenDestroyed(lifecycleEvent)
    }

    //endregion

    //region - DefaultLifecycleObserver

    override fun onCreate(owner: LifecycleOwner) {
        val lifecycleEvent = AppLifecycleEvent(AppLifecycleEventType.BORN)
        appBorn(lifecycleEvent)
    }

    /**
     * Process-level pause means the app as a whole left the foreground, not one activity, so
     * moving between activities does not emit BACKGROUND here. onStart and onStop keep their empty
     * defaults.
     */
    override fun onPause(owner: LifecycleOwner) {
        val lifecycleEvent = AppLifecycleEvent(AppLifecycleEventType.BACKGROUND)
        appBackground(lifecycleEvent)
    }

    override fun onResume(owner: LifecycleOwner) {
        val lifecycleEvent = AppLifecycleEvent(AppLifecycleEventType.FOREGROUND)
        appForeground(lifecycleEvent)
    }

    override fun onDestroy(owner: LifecycleOwner) {
        val lifecycleEvent = AppLifecycleEvent(AppLifecycleEventType.KILLED)
        appKilled(lifecycleEvent)
    }

    //endregion
}
