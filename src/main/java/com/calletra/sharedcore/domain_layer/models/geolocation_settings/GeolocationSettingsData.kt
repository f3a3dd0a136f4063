/*
 * Serializable geolocation settings: whether to request permission, which runtime permissions to
 * request, and their rationale settings.
 */
package com.calletra.sharedcore.domain_layer.models.geolocation_settings

import com.calletra.sharedcore.domain_layer.permission_provider.R89RuntimePermission
import com.calletra.sharedcore.domain_layer.permission_provider.models.PermissionRationaleSettings
import kotlinx.serialization.Serializable

/**
 * R89RuntimePermission and PermissionRationaleSettings must also be serializable for this class to
 * compile.
 */
@Serializable
data class GeolocationSettingsData(
    val needToRequestPermission: Boolean,
    val permissionsToRequest: List<R89RuntimePermission>,
    val permissionRationaleSettings: PermissionRationaleSettings,
)
