/*
 * Checks how the SDK handles the config's geolocation settings at start-up, under Robolectric.
 * GeolocationStart serves a config that asks for approximate and precise location with a
 * rationale, sets a last known GPS fix, starts the SDK and builds a GeolocationTestActivity. Each
 * test then waits for the SDK's permission request on that Activity and answers it through the
 * Activity's result callback. The calls must come in that order: startWithActivity, then
 * awaitPermissionRequest, then answer. The outcome is read from R89SDKCommon.latestGeolocation and
 * from the last request Robolectric recorded.
 */
package com.calletra.sharedcore

import android.Manifest
import android.content.DialogInterface
import android.content.pm.PackageManager
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.os.Looper
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.calletra.sharedcore.SdkTestSupport.waitUntil
import com.calletra.sharedcore.domain_layer.geolocation_provider.GeolocationModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowActivity
import org.robolectric.shadows.ShadowDialog

/**
 * The config's geolocation settings at start-up: the location permissions are asked for on the
 * app's Activity, and the device's last known location is kept once they are granted. One SDK
 * start a class.
 */
@RunWith(RobolectricTestRunner::class)
class GeolocationPermissionGrantedTest {

    @Test
    fun grantedPermissionKeepsTheLastKnownLocation() {
        // The Activity is returned as soon as it is set up, but the SDK only asks once the config
        // has been handled, so the request is polled for, not read at once.
        val activity = GeolocationStart.startWithActivity()
        val request = GeolocationStart.awaitPermissionRequest(activity)
        // Granting in the shadow package manager makes checkSelfPermission report the permissions
        // as granted. The result arrays passed to the Activity alone would not do that when the
        // SDK reads the location.
        shadowOf(activity.application).grantPermissions(*request.requestedPermissions)
        GeolocationStart.answer(activity, request, PackageManager.PERMISSION_GRANTED)

        // The expected model holds the fix set in startWithActivity (longitude 4.89, latitude
        // 52.37), so equality shows the last known GPS location was read and kept as it was.
        assertEquals(GeolocationModel(longitude = 4.89, latitude = 52.37), R89SDKCommon.latestGeolocation)
    }
}

@RunWith(RobolectricTestRunner::class)
class GeolocationPermissionRationaleDeniedTest {

    @Test
    fun rationaleThenDeniedKeepsNoLocation() {
        // This must be set before startWithActivity, because the SDK decides whether to show a
        // rationale when it reaches the permission step. True for fine location is what routes it
        // through the dialog.
        shadowOf(RuntimeEnvironment.getApplication().packageManager)
            .setShouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION, true)
        val activity = GeolocationStart.startWithActivity()

        // The dialog is shown only after the config arrives, so the test polls until
        // rationaleDialog stops returning null.
        assertTrue(waitUntil { rationaleDialog() != null })
        val rationale = rationaleDialog()!!
        // The title is the "en" entry of rationaleTitle rather than "default", which shows the
        // rationale texts are chosen by the device language.
        assertEquals("Your location", rationale.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)!!.text.toString())
        // No recorded request yet proves the system dialog waits until the rationale is accepted.
        assertNull("asked before the rationale was accepted", shadowOf(activity).lastRequestedPermission)
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick()

        // Accepting the rationale is what triggers the system request, which again arrives
        // asynchronously.
        val request = GeolocationStart.awaitPermissionRequest(activity)
        GeolocationStart.answer(activity, request, PackageManager.PERMISSION_DENIED)

        // With the answer denied, no location is kept even though the LocationManager has a last
        // known fix.
        assertNull(R89SDKCommon.latestGeolocation)
        // A new request would replace lastRequestedPermission, so being the same object shows the
        // SDK did not ask again. The message is only shown on failure.
        assertSame("asked again after the refusal", request, shadowOf(activity).lastRequestedPermission)
    }

    /** The consent layer is a platform dialog; the rationale is the AppCompat one. */
    private fun rationaleDialog() = ShadowDialog.getShownDialogs().filterIsInstance<AlertDialog>().firstOrNull()
}

/**
 * An app screen; the rationale is an AppCompat dialog, which needs an AppCompat theme.
 */
class GeolocationTestActivity : AppCompatActivity() {
    /**
     * The theme is set before super.onCreate so that it is in place when the Activity is created
     * and when the AppCompat rationale dialog is later built on it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light_NoActionBar)
        super.onCreate(savedInstanceState)
    }
}

/**
 * Shared start-up and answering steps, used by both classes so their flows match up to the point
 * where they differ.
 */
private object GeolocationStart {

    /**
     * A JSON fragment ending in a comma, not a complete object, passed to SdkTestSupport.config
     * next to the banner unit. awaitPermissionRequest checks that its two permission names become
     * ACCESS_COARSE_LOCATION and ACCESS_FINE_LOCATION.
     */
    private val SETTINGS = """
        "geolocationSettingsData": {"askForPermission": true,
          "permissionsToAsk": ["LOCATION_APPROXIMATE", "LOCATION_PRECISE"],
          "askPermissionRationale": {"rationaleTitle": {"default": "Location", "en": "Your location"},
            "rationaleDescription": {"default": "For ads near you"}, "rationaleAllowButtonText": {"default": "Continue"}}},
    """.trimIndent()

    /**
     * The device knows its location; the SDK starts as Application.onCreate starts it, and the
     * app's first Activity is up before the config arrives (the main looper runs after it).
     */
    fun startWithActivity(): GeolocationTestActivity {
        // The server must be serving the config before initialize fetches it.
        SdkTestSupport.startServer(SdkTestSupport.config(SdkTestSupport.bannerUnit("banner"), SETTINGS))
        val app = RuntimeEnvironment.getApplication()
        val location = Location(LocationManager.GPS_PROVIDER).apply { latitude = 52.37; longitude = 4.89 }
        // The shadow LocationManager returns this fix for the GPS provider, so no location updates
        // need to be simulated.
        shadowOf(app.getSystemService(LocationManager::class.java)).setLastKnownLocation(LocationManager.GPS_PROVIDER, location)
        SdkTestSupport.startProcess()
        // Registered before the Activity is built, so the SDK learns of GeolocationTestActivity
        // when setup() creates and resumes it.
        R89SDK.registerActivityLifecycleCallbacks(app)
        // null takes the place of the events listener that R89SDKFailedStartTest passes, so no
        // start-up events are recorded here.
        R89SDK.initialize(app, SdkTestSupport.PUB_ID, SdkTestSupport.API_KEY, false, null)
        return Robolectric.buildActivity(GeolocationTestActivity::class.java).setup().get()
    }

    /**
     * Polls until Robolectric records a request on this Activity. toSet makes order and repeated
     * names irrelevant, but the set must be exactly coarse plus fine.
     */
    fun awaitPermissionRequest(activity: GeolocationTestActivity): ShadowActivity.PermissionsRequest {
        assertTrue(waitUntil { shadowOf(activity).lastRequestedPermission != null })
        return shadowOf(activity).lastRequestedPermission.also {
            assertEquals(
                setOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION),
                it.requestedPermissions.toSet()
            )
        }
    }

    /**
     * The user's answer to the system's permission dialog, for every permission asked.
     */
    fun answer(activity: GeolocationTestActivity, request: ShadowActivity.PermissionsRequest, grant: Int) {
        // Every asked permission gets the same answer. For example, two permissions and
        // PERMISSION_DENIED give the result array [-1, -1].
        @Suppress("DEPRECATION")
        activity.onRequestPermissionsResult(
            request.requestCode, request.requestedPermissions, IntArray(request.requestedPermissions.size) { grant }
        )
        // Idling the main looper runs whatever the SDK posted in reply, so the caller's assertions
        // see the final outcome.
        shadowOf(Looper.getMainLooper()).idle()
    }
}
