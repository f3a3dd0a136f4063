/*
 * Decides whether runtime permissions still need to be requested, can show a rationale first, and
 * reports the outcome through callbacks rather than return values. The public methods first map
 * each R89RuntimePermission to a platform string and check it. They then ask the subclass whether
 * a rationale is needed. If one is, showRationale localizes the settings and hands off to
 * showPlatformRationale, whose allow or ignore callback decides whether the platform request runs.
 * Subclasses supply every platform step through the protected abstract methods, and the string
 * from convertR89PermissionToPlatformPermission is the form passed to the check, rationale and
 * request steps.
 */
package com.calletra.sharedcore.domain_layer.permission_provider

import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil
import com.calletra.sharedcore.domain_layer.permission_provider.models.PermissionRationaleLocalized
import com.calletra.sharedcore.domain_layer.permission_provider.models.PermissionRationaleSettings

abstract class PermissionProvider {

    companion object {
        /**
         * Log tag used by every debug message written from this class.
         */
        protected const val TAG = "PermissionProvider"
    }

    /**
     * Maps the enum value to its platform string first, because checkPlatformPermission only takes
     * platform strings.
     */
    fun checkPermission(permission: R89RuntimePermission): Boolean {
        val manifestPermissionString = convertR89PermissionToPlatformPermission(permission)
        return checkPlatformPermission(manifestPermissionString)
    }

    fun checkMultiplePermissions(permissions: List<R89RuntimePermission>): Map<R89RuntimePermission, Boolean> {
        // Keys follow the input order, a duplicated permission collapses into one entry, and an
        // empty list gives an empty map.
        return permissions.associateWith { checkPermission(it) }
    }

    fun requestSinglePermission(
        permission: R89RuntimePermission,
        permissionRationaleSetting: PermissionRationaleSettings,
        resultCallback: (Boolean) -> Unit
    ) {
        // An already granted permission goes to the else branch and reports true at once, with no
        // rationale and no platform request.
        if(!checkPermission(permission)) {
            val platformPermissionStr = convertR89PermissionToPlatformPermission(permission)
            // The subclass decides, per platform string, whether a rationale must be shown before
            // asking.
            val showPlatformRationale = permissionNeedsRationale(platformPermissionStr)

            if(showPlatformRationale){
                showRationale(
                    permissionRationaleSetting = permissionRationaleSetting,
                    platformPermissionsThatNeedRationale = listOf(platformPermissionStr),
                    onIgnoreRequestPermission = {
                        resultCallback(false)
                    }, onAllowedRequestPermission = {
                        requestPlatformSinglePermission(platformPermissionStr) { isGranted ->
                            R89LogUtil.d(TAG, "After Rationale after request ¿permission granted? -> $isGranted")
                            // The platform result is forwarded as is, while declining the
                            // rationale reports false without any platform request.
                            resultCallback(isGranted)
                        }
                    }
                )
            } else {
                R89LogUtil.d(TAG, "No Rationale Requesting permission: $platformPermissionStr")
                requestPlatformSinglePermission(platformPermissionStr) { isGranted ->
                    R89LogUtil.d(TAG, "No Rationale after request ¿permission granted? -> $isGranted")
                    resultCallback(isGranted)
                }
            }
        } else {
            R89LogUtil.d(TAG, "Permission already granted")
            resultCallback(true)
        }
    }

    fun requestMultiplePermissions(
        permissions: List<R89RuntimePermission>,
        permissionRationaleSetting: PermissionRationaleSettings,
        resultCallback: (Map<R89RuntimePermission, Boolean>) -> Unit
    ) {
        val checkedPermissions = checkMultiplePermissions(permissions)
        // For an empty list all() is true, so the callback receives the empty map and nothing is
        // requested.
        val allPermissionsGranted = checkedPermissions.values.all { it == true }

        if (!allPermissionsGranted) {
            // One rationale covers the whole batch, and it is shown when any of the passed
            // permissions needs one.
            val anyPermissionRequiresRationale = permissions.any { permission ->
                permissionNeedsRationale(convertR89PermissionToPlatformPermission(permission))
            }

            // Only the permissions not granted yet are requested from the platform
            val permissionsThatAreNotAccepted = checkedPermissions.filter { !it.value }.keys.toList()
            // Example: with LOCATION_PRECISE granted and LOCATION_APPROXIMATE not,
            // checkedPermissions is {LOCATION_PRECISE=true, LOCATION_APPROXIMATE=false}, and only
            // the platform string for LOCATION_APPROXIMATE is listed in the rationale and
            // requested.
            val platformPermissionsThatAreNotAccepted = permissionsThatAreNotAccepted.map { permission ->
                convertR89PermissionToPlatformPermission(permission)
            }

            if (anyPermissionRequiresRationale) {

                // Ignoring reports checkedPermissions, the status from before any request, while
                // allowing reports the platform map unchanged, without merging it into
                // checkedPermissions.
                showRationale(
                    permissionRationaleSetting = permissionRationaleSetting,
                    platformPermissionsThatNeedRationale = platformPermissionsThatAreNotAccepted,
                    onIgnoreRequestPermission = {
                        resultCallback(checkedPermissions)
                    },
                    onAllowedRequestPermission = {
                        requestPlatformMultiplePermissions(platformPermissionsThatAreNotAccepted) { result ->
                            val resultString = result.entries.joinToString(separator = "\n") { (permission, isGranted) ->
                                "${permission.name} -> $isGranted"
                            }
                            R89LogUtil.d(TAG, "After Rationale after request ¿permission granted? ->\n$resultString")
                            resultCallback(result)
                        }
                    }
                )
            } else {
                R89LogUtil.d(TAG, "No Rationale Requesting permission: $platformPermissionsThatAreNotAccepted")
                requestPlatformMultiplePermissions(platformPermissionsThatAreNotAccepted) { result ->
                    val resultString = result.entries.joinToString(separator = "\n") { (permission, isGranted) ->
                        "${permission.name} -> $isGranted"
                    }
                    R89LogUtil.d(TAG, "No Rationale after request ¿permission granted? ->\n$resultString")

                    resultCallback(result)
                }
            }
        } else {
            // Everything is already granted, so the check results are returned with no rationale
            // or request.
            resultCallback(checkedPermissions)
        }

    }

    private fun showRationale(
        permissionRationaleSetting: PermissionRationaleSettings,
        platformPermissionsThatNeedRationale: List<String>,
        onIgnoreRequestPermission : () -> Unit,
        onAllowedRequestPermission : () -> Unit
    ){
        // Each permission goes on its own line after a leading newline. For example, ["a", "b"]
        // becomes "\na\nb", which is passed on as newlineSeparatedPermissions.
        val rationaleFormattedPlatformPermissionStr = "\n${platformPermissionsThatNeedRationale.joinToString(separator = "\n")}"
        // The caller's settings are localized here, so showPlatformRationale receives the
        // localized form.
        val localizedSettings = localizeRationale(permissionRationaleSetting)
        R89LogUtil.d(TAG, "Showing rationale for permission: $rationaleFormattedPlatformPermissionStr")
        // Both callbacks are wrapped so they log before forwarding, and nothing here calls either
        // one, so the flow continues only when the implementation invokes one of them.
        showPlatformRationale(
            rationaleSetting = localizedSettings,
            newlineSeparatedPermissions = rationaleFormattedPlatformPermissionStr,
            onIgnoreRequestPermission = {
                R89LogUtil.d(TAG, "After Rationale Ignoring permission: $rationaleFormattedPlatformPermissionStr")
                onIgnoreRequestPermission()
            },
            onAllowedRequestPermission = {
                R89LogUtil.d(TAG, "After Rationale Requesting permission: $rationaleFormattedPlatformPermissionStr")
                onAllowedRequestPermission()
            }
        )

    }

    protected abstract fun checkPlatformPermission(
       manifestPermissionString: String
    ): Boolean

    /**
     * Its output is the string the check, rationale and request steps receive, so those
     * implementations must accept the same format.
     */
    protected abstract fun convertR89PermissionToPlatformPermission(permission: R89RuntimePermission): String
    protected abstract fun convertPlatformPermissionToR89Permission(platformPermission: String): R89RuntimePermission

    /**
     * Returning true routes a request through showRationale instead of straight to the platform
     * request.
     */
    protected abstract fun permissionNeedsRationale(platformPermission: String): Boolean

    protected abstract fun localizeRationale(
        rationaleSetting: PermissionRationaleSettings
    ): PermissionRationaleLocalized

    /**
     * newlineSeparatedPermissions starts with a newline and holds one platform permission per
     * line.
     */
    protected abstract fun showPlatformRationale(
        rationaleSetting: PermissionRationaleLocalized,
        newlineSeparatedPermissions: String,
        onIgnoreRequestPermission : () -> Unit,
        onAllowedRequestPermission : () -> Unit
    )

    /**
     * The Boolean passed to resultCallback reaches the caller of requestSinglePermission
     * unchanged.
     */
    protected abstract fun requestPlatformSinglePermission(
        manifestPermissionString: String,
        resultCallback: (Boolean) -> Unit
    )

    /**
     * Receives only the permissions not yet granted, and the map it reports is handed to the
     * caller unchanged.
     */
    protected abstract fun requestPlatformMultiplePermissions(
        platformPermissions: List<String>,
        resultCallback: (Map<R89RuntimePermission, Boolean>) -> Unit
    )

}
