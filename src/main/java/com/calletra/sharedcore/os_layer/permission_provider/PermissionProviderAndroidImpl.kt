/*
 * Android implementation of runtime-permission handling: it checks grant state, decides whether a
 * rationale is needed, shows rationale dialogs, launches permission requests and converts between
 * R89RuntimePermission values and manifest permission strings. When constructed, it subscribes to
 * the lifecycle tracker and registers a single-permission launcher and a multiple-permission
 * launcher for each started ComponentActivity. When an activity resumes, its launchers and the
 * activity itself become current. Request methods store the caller's callback in a shared field
 * and launch through the current launcher, whose result lambda calls whichever callback is stored
 * at that moment. Rationale features work only after a resume event has set currentActivity, while
 * grant checks use only the application context.
 */
package com.calletra.sharedcore.os_layer.permission_provider

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import android.os.Build
import android.os.LocaleList
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.calletra.sharedcore.domain_layer.app_lifecycle_events.AppLifecycleEventsCallBacks
import com.calletra.sharedcore.domain_layer.app_lifecycle_events.AppLifecycleTracker
import com.calletra.sharedcore.domain_layer.app_lifecycle_events.ScreenLifecycleEvent
import com.calletra.sharedcore.domain_layer.internalToolBox.extensions.getTypeSimpleName
import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil
import com.calletra.sharedcore.domain_layer.permission_provider.PermissionProvider
import com.calletra.sharedcore.domain_layer.permission_provider.R89RuntimePermission
import com.calletra.sharedcore.domain_layer.permission_provider.models.PermissionRationaleLocalized
import com.calletra.sharedcore.domain_layer.permission_provider.models.PermissionRationaleSettings
import java.lang.ref.WeakReference
import java.util.Locale

/**
 * The application is held weakly, so every context-dependent call handles the case where it has
 * been collected.
 */
internal class PermissionProviderAndroidImpl(
    private val appContext: WeakReference<Application>,
    appLifecycleTracker: AppLifecycleTracker
): PermissionProvider() {

    companion object {
        private const val tag = "PermissionProvider"
    }

    /**
     * Points to the most recently resumed ComponentActivity. permissionNeedsRationale and
     * showPlatformRationale read it, resume events replace it, and it is cleared when the activity
     * it holds is destroyed.
     */
    private var currentActivity: WeakReference<ComponentActivity>? = null

    /**
     * Launcher of the last resumed activity that had one registered. It is null before any such
     * resume and after every registered activity has been destroyed.
     */
    private var requestLauncher: ActivityResultLauncher<String>? = null

    /**
     * Same lifecycle as requestLauncher, but for arrays of permissions.
     */
    private var requestLauncherMultiple: ActivityResultLauncher<Array<String>>? = null

    /**
     * Holds one pending callback. Each single request overwrites it, and it is read when the
     * launcher delivers its result.
     */
    private var singleResultCallBackListener: ((Boolean) -> Unit)? = null

    /**
     * Multi-request counterpart of singleResultCallBackListener; each multiple request overwrites
     * it.
     */
    private var multiResultCallbackListener: ((Map<R89RuntimePermission, Boolean>) -> Unit)? = null

    init {

        appLifecycleTracker.subscribe(object: AppLifecycleEventsCallBacks() {

            // Both maps are keyed by "screenName-screenId". Entries are added on start and removed
            // on destroy, so they hold one entry per started and not yet destroyed activity.
            private  val singleRequestLauncherMap = mutableMapOf<String, ActivityResultLauncher<String>>()
            private val multiRequestLauncherMap = mutableMapOf<String, ActivityResultLauncher<Array<String>>>()

            override fun screenStarted(event: ScreenLifecycleEvent) {

                if (event.screenObject is ComponentActivity ) {

                    // Resume and destroy handling compare this id with one built from
                    // currentActivity's simple type name and hashCode, so they match only when
                    // screenName and screenId carry those same values.
                    val startedScreenID = "${event.screenName}-${event.screenId}"
                    val activity = event.screenObject

                    R89LogUtil.d(tag, "activity started ${startedScreenID}")

                    // A fresh launcher is registered on every start event; a repeated start with
                    // the same id replaces the earlier map entry.
                    val newRequestLauncher =
                        activity.registerForActivityResult(
                            ActivityResultContracts.RequestPermission()
                        ){ isGranted ->
                            if (isGranted) {
                                // If no callback has been stored yet, the result is dropped.
                                singleResultCallBackListener?.invoke(true)
                            } else {
                                singleResultCallBackListener?.invoke(false)
                            }
                        }

                    val newRequestLauncherMultiple =
                        activity.registerForActivityResult(
                            ActivityResultContracts.RequestMultiplePermissions()
                        ) { result ->

                            val convertedMap = result.mapKeys { (key, _) ->
                                convertPlatformPermissionToR89Permission(key)
                            }

                            // The converted map is handed to the callback stored by the most
                            // recent multiple request, if any.
                            multiResultCallbackListener?.invoke(convertedMap)
                        }
                    multiRequestLauncherMap[startedScreenID] = newRequestLauncherMultiple
                    singleRequestLauncherMap[startedScreenID] = newRequestLauncher
                }
            }

            override fun screenResumed(event: ScreenLifecycleEvent) {

                if (event.screenObject is ComponentActivity ) {

                    val resumedScreenId = "${event.screenName}-${event.screenId}"

                    R89LogUtil.d(tag, "activity resumed ${resumedScreenId}")
                    // If the resumed activity has no entry, the previously current launchers are
                    // left unchanged.
                    if (resumedScreenId in singleRequestLauncherMap )
                        requestLauncher = singleRequestLauncherMap[resumedScreenId]!!

                    if (resumedScreenId in multiRequestLauncherMap )
                        requestLauncherMultiple = multiRequestLauncherMap[resumedScreenId]!!

                    // Despite its name, this holds the activity itself, or null once the weak
                    // reference has been cleared or collected.
                    val currentActivityWeakReference = currentActivity?.get()
                    if (currentActivityWeakReference != null) {

                        val currentActivityId =
                            "${currentActivityWeakReference.getTypeSimpleName()}-${currentActivityWeakReference.hashCode()}"

                        // Example: if the current activity is MainActivity with hashCode 1234, its
                        // id is "MainActivity-1234". A resume event with that same id keeps the
                        // existing reference, and any other id replaces it.
                        if (currentActivityId != resumedScreenId ) {
                            currentActivity = WeakReference(event.screenObject)
                        }
                    } else {
                        currentActivity = WeakReference(event.screenObject)
                    }

                }
            }

            override fun screenDestroyed(event: ScreenLifecycleEvent) {

                if (event.screenObject is ComponentActivity) {

                    val destroyedScreenId = "${event.screenName}-${event.screenId}"

                    R89LogUtil.d(tag, "activity destroyed $destroyedScreenId")

                    // requestLauncher is reset only when no entries remain; otherwise it keeps its
                    // value until the next resume sets it.
                    if (destroyedScreenId in singleRequestLauncherMap) {
                        singleRequestLauncherMap.remove(destroyedScreenId)
                        if (singleRequestLauncherMap.isEmpty()) {
                            requestLauncher = null
                            R89LogUtil.w(tag,"requestLauncher is null due to no ComponentActivity available")
                        }
                    }

                    if (destroyedScreenId in multiRequestLauncherMap) {
                        multiRequestLauncherMap.remove(destroyedScreenId)
                        if (multiRequestLauncherMap.isEmpty()) {
                            requestLauncherMultiple = null
                            R89LogUtil.w(tag,"requestLauncherMultiple is null due to no ComponentActivity available")
                        }
                    }

                    val currentActivityWeakReference = currentActivity?.get()
                    if (currentActivityWeakReference != null) {

                        val currentActivityId =
                            "${currentActivityWeakReference.getTypeSimpleName()}-${currentActivityWeakReference.hashCode()}"

                        // The reference is cleared only when the destroyed screen is the current
                        // one; destroying any other activity leaves it intact.
                        if (currentActivityId == destroyedScreenId ) {
                            R89LogUtil.d(tag, "Clearing current activity Destroyed: $destroyedScreenId")
                            // After clearing, rationale calls log a warning and use their fallback
                            // until another activity resumes.
                            currentActivity?.clear()
                        }
                    }

                }
            }
        })
    }

    /**
     * Returns true only for PERMISSION_GRANTED, and false when the application has been collected.
     */
    override fun checkPlatformPermission(manifestPermissionString: String): Boolean {

        return appContext.get()?.let {
            ContextCompat.checkSelfPermission(it, manifestPermissionString) ==
                PackageManager.PERMISSION_GRANTED
        } ?: run {

            R89LogUtil.w(tag, "appContext is null, on checkPlatformPermission")
            false
        }
    }

    /**
     * A missing activity yields false, which callers cannot tell apart from "no rationale needed".
     */
    override fun permissionNeedsRationale(platformPermission: String): Boolean {

        return currentActivity?.get()?.let { activity ->

            ActivityCompat.shouldShowRequestPermissionRationale(activity, platformPermission)

        } ?: run {

            R89LogUtil.w(tag, "currentActivity is null, on permissionNeedsRationale")
            false
        }
    }

    /**
     * The when has no else branch, so adding a value to R89RuntimePermission requires a new case
     * here for the code to compile.
     */
    override fun convertR89PermissionToPlatformPermission(permission: R89RuntimePermission): String {
        return when (permission) {
            R89RuntimePermission.LOCATION_PRECISE -> Manifest.permission.ACCESS_FINE_LOCATION
            R89RuntimePermission.LOCATION_APPROXIMATE -> Manifest.permission.ACCESS_COARSE_LOCATION
        }
    }

    /**
     * Inverse of convertR89PermissionToPlatformPermission. Any other manifest string throws, and
     * that exception also surfaces from the multiple-request result lambda.
     */
    override fun convertPlatformPermissionToR89Permission(platformPermission: String): R89RuntimePermission {
        return when (platformPermission) {
            Manifest.permission.ACCESS_FINE_LOCATION -> R89RuntimePermission.LOCATION_PRECISE
            Manifest.permission.ACCESS_COARSE_LOCATION -> R89RuntimePermission.LOCATION_APPROXIMATE
            else -> throw IllegalArgumentException("Unknown permission: $platformPermission")
        }

    }

    override fun requestPlatformSinglePermission(
        manifestPermissionString: String,
        resultCallback: (Boolean) -> Unit
    ) {

        // The callback is stored before launch so the launcher's result lambda can find it when
        // the result arrives.
        if (requestLauncher != null) {
            singleResultCallBackListener = resultCallback

            requestLauncher?.launch(manifestPermissionString)
        } else {
            R89LogUtil.w(tag, "requestLauncher object is null, on requestPlatformSinglePermission")
            // Without a launcher from a resumed activity the request cannot be made, so report it as not granted
            resultCallback(false)
        }
    }

    /**
     * Callers receive R89RuntimePermission keys even though they pass manifest strings; the
     * conversion happens in the result lambda.
     */
    override fun requestPlatformMultiplePermissions(
        platformPermissions: List<String>,
        resultCallback: (Map<R89RuntimePermission, Boolean>) -> Unit
    ) {

        if (requestLauncherMultiple != null) {
            multiResultCallbackListener = resultCallback

            requestLauncherMultiple?.launch(platformPermissions.toTypedArray())
        } else {
            R89LogUtil.w(tag,"requestLauncherMultiple object is null, on requestPlatformMultiplePermissions")
            // Without a launcher from a resumed activity the request cannot be made, so report no results
            resultCallback(emptyMap())
        }
    }

    /**
     * Cancelling the dialog (back press or an outside touch) calls onIgnoreRequestPermission, and
     * the positive button calls onAllowedRequestPermission. There is no negative button.
     */
    override fun showPlatformRationale(
        rationaleSetting: PermissionRationaleLocalized,
        newlineSeparatedPermissions: String,
        onIgnoreRequestPermission: () -> Unit,
        onAllowedRequestPermission: () -> Unit,
    ) {

        // The message is the description, a space and the permission list. With no current
        // activity, the ignore path runs immediately.
        currentActivity?.get()?.let { activity ->

                AlertDialog.Builder(activity)
                    .setTitle(rationaleSetting.rationaleTitle)
                    .setMessage("${rationaleSetting.rationaleDescription} $newlineSeparatedPermissions")
                    .setCancelable(true)
                    .setOnCancelListener { onIgnoreRequestPermission() }
                    .setPositiveButton(rationaleSetting.rationaleAllowButtonText)
                    { _, _ ->
                        onAllowedRequestPermission()
                    }
                    .show()

            } ?: run {
                R89LogUtil.w(tag, "currentActivity is null, on show rationale")
                onIgnoreRequestPermission()
            }
    }

    /**
     * Matching compares only language codes. Example: a system locale of en-US gives "EN", and a
     * candidate locale string "en" also gives "EN", so it matches.
     */
    override fun localizeRationale(rationaleSetting: PermissionRationaleSettings): PermissionRationaleLocalized {

        // LocaleList is available from API 24 (N); earlier versions fall back to the single
        // default Locale.
        val sysLanguage = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            LocaleList.getDefault()[0].language.uppercase()
        } else {
            Locale.getDefault().language.uppercase()
        }

        val predicate : (String) -> Boolean = { r89Locale ->
            Locale(r89Locale).language.uppercase() == sysLanguage
        }

        // All three texts are chosen with the same language predicate, so each resolves against
        // the same system language.
        return PermissionRationaleLocalized(
            rationaleTitle = rationaleSetting.rationaleTitle.getText(predicate),
            rationaleDescription = rationaleSetting.rationaleDescription.getText(predicate),
            rationaleAllowButtonText = rationaleSetting.rationaleAllowButtonText.getText(predicate)
        )
    }
}
