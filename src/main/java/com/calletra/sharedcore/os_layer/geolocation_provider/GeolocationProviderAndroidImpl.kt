/*
 * Gets the device's last known coordinates for the SDK and reports each outcome through setResult.
 * There are two entry points, onNotifyGeolocationSettingsDataReceived and onGetLatestGeolocation,
 * and both follow the same path. If precise or approximate location permission is already held,
 * they read the fused client's last location. Otherwise, when geolocationSettingsData allows
 * asking, they request the permissions and, on any grant, call themselves again so the check runs
 * afresh. A refusal, or settings that do not allow asking, ends in a failure result, and
 * onGetLatestGeolocation first checks the SDK init state and whether settings data exists.
 */
package com.calletra.sharedcore.os_layer.geolocation_provider

import android.annotation.SuppressLint
import android.content.Context
import android.location.Location
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationServices
import com.calletra.sharedcore.R89SDKCommon
import com.calletra.sharedcore.domain_layer.geolocation_provider.GeolocationModel
import com.calletra.sharedcore.domain_layer.geolocation_provider.GeolocationProvider
import com.calletra.sharedcore.domain_layer.initialization_state.SDKInitState
import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil
import com.calletra.sharedcore.domain_layer.permission_provider.PermissionProvider
import com.calletra.sharedcore.domain_layer.permission_provider.R89RuntimePermission

internal class GeolocationProviderAndroidImpl (
    context: Context,
    private val permissionProvider: PermissionProvider
): GeolocationProvider(){

    companion object {
        private const val TAG = "GeolocationProvider"
    }

    /**
     * The client is built once from the constructor's context and reused for every location read,
     * so the context itself is not kept.
     */
    private var fusedLocationClient: FusedLocationProviderClient =
        LocationServices.getFusedLocationProviderClient(context)

    /**
     * Runs when settings data arrives and reads geolocationSettingsData directly, with no
     * provided-data check of its own, unlike onGetLatestGeolocation.
     */
    override fun onNotifyGeolocationSettingsDataReceived() {
        if (checkGeolocationPermission()) {

            requestLastLocation()

        } else {
            if(geolocationSettingsData.needToRequestPermission) {

                // The callback gets a map from permission to granted flag; a missing key counts as
                // not granted, so {LOCATION_PRECISE=false, LOCATION_APPROXIMATE=true} is enough to
                // retry, while an empty map ends in the failure result.
                permissionProvider.requestMultiplePermissions(
                    permissions = geolocationSettingsData.permissionsToRequest,
                    permissionRationaleSetting = geolocationSettingsData.permissionRationaleSettings
                ) { permissions ->

                    // Handle the result
                    if (
                        (permissions[R89RuntimePermission.LOCATION_PRECISE] != null
                                && permissions[R89RuntimePermission.LOCATION_PRECISE] == true)
                        ||
                        (permissions[R89RuntimePermission.LOCATION_APPROXIMATE] != null &&
                                permissions[R89RuntimePermission.LOCATION_APPROXIMATE] == true)
                    ) {

                        /**
                         * Send out the request one more time,
                         * just to re-process the permissions check
                         */
                        onNotifyGeolocationSettingsDataReceived()

                    } else {
                        // All permissions are not granted
                        setResult(
                            createResultFrom(failureMessage = "Publisher refused to provide geolocation data")
                        )
                    }
                }
            } else{
                // no need to request permission
                setResult(
                    createResultFrom(failureMessage = "Publisher refused to provide geolocation data")
                )
            }
        }
    }

    /**
     * The lint check is silenced because the permission test happens in the callers; in this class
     * the method is only reached after checkGeolocationPermission returned true.
     */
    @SuppressLint("MissingPermission")
    private fun requestLastLocation(){

        // lastLocation returns a cached fix rather than asking for a new one, and the Task
        // finishes later, so the result is set from a listener and not before this method returns.
        val lastLocationTask = fusedLocationClient.lastLocation

        lastLocationTask.addOnSuccessListener { location: Location? ->
            if(location != null){

                // Only longitude and latitude are copied into GeolocationModel; accuracy, time and
                // the other Location fields are dropped.
                setResult(
                    createResultFrom(
                        geolocationModel = GeolocationModel(
                            longitude = location.longitude,
                            latitude = location.latitude
                        )
                    )
                )
            } else {
                // A null location still counts as a successful task, so it is handled here and
                // never reaches the failure listener below.
                R89LogUtil.e(
                    tag = TAG,
                    message = "Unable to get latest geolocation, possible reasons: \n" +
                            "   1)Location is turned off in the device settings\n" +
                            "   2)The device never recorded its location\n" +
                            "   3)Google Play Services on this device has restarted"
                )
                setResult(
                    createResultFrom(failureMessage = "Unable to get latest geolocation")
                )
            }
        }
        // A failed task is reported as an error too, so callers waiting on a result still get one.
        lastLocationTask.addOnFailureListener { exception ->
            R89LogUtil.e(TAG, exception)
            setResult(
                createResultFrom(failureMessage = "Unable to get latest geolocation")
            )
        }
    }


    @SuppressLint("MissingPermission")
    override fun onGetLatestGeolocation() {

        // A failed data fetch ends with a failure result at once, before the settings-data check,
        // so callers are told why no location will come.
        if(R89SDKCommon.initializationState == SDKInitState.DATA_FETCH_FAILED){
            setResult(
                createResultFrom(failureMessage = "Geolocation setting data not provided, data fetch failed")
            )
            return
        }

        // Unlike the failed-fetch case, this path only logs and returns; no result is set for this
        // call.
        if(!isGeolocationSettingsDataProvided()){
            R89LogUtil.e(
                tag = TAG,
                message = "Geolocation setting data is not provided."
            )
            return
        }

        if (checkGeolocationPermission()) {

            requestLastLocation()

        } else {
            if(isGeolocationSettingsDataProvided()
                &&
                geolocationSettingsData.needToRequestPermission) {

                // After a grant, onGetLatestGeolocation is re-entered and passes through the
                // init-state and settings-data checks again before reading the location.
                permissionProvider.requestMultiplePermissions(
                    permissions = geolocationSettingsData.permissionsToRequest,
                    permissionRationaleSetting = geolocationSettingsData.permissionRationaleSettings
                ) { permissions ->

                    // Handle the result
                    if (
                        (permissions[R89RuntimePermission.LOCATION_PRECISE] != null
                                && permissions[R89RuntimePermission.LOCATION_PRECISE] == true)
                        ||
                        (permissions[R89RuntimePermission.LOCATION_APPROXIMATE] != null
                                && permissions[R89RuntimePermission.LOCATION_APPROXIMATE] == true)
                    ) {

                        /**
                         * Send out the request one more time,
                         * just to re-process the permissions check
                         */
                        onGetLatestGeolocation()

                    } else {
                        // All permissions are not granted
                        setResult(
                            createResultFrom(failureMessage = "Publisher refused to provide geolocation data")
                        )
                    }
                }
            } else{
                // no need to request permission
                setResult(
                    createResultFrom(failureMessage = "Publisher refused to provide geolocation data")
                )
            }
        }
    }


    // Check if location permission is granted
    private fun checkGeolocationPermission(): Boolean {
        // Either permission is enough; because of short-circuit evaluation, approximate is asked
        // about only when precise is not granted.
        return permissionProvider.checkPermission(
                   permission = R89RuntimePermission.LOCATION_PRECISE
               )
               ||
               permissionProvider.checkPermission(
                    permission = R89RuntimePermission.LOCATION_APPROXIMATE
               )
    }
}
