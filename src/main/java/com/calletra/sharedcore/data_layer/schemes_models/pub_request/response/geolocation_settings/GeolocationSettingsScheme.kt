/*
 * Serializable geolocation settings: whether to ask for permission, which runtime permissions to
 * ask for, and the rationale settings that go with the request.
 */
package com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.geolocation_settings

import kotlinx.serialization.Serializable

@Serializable
data class GeolocationSettingsScheme(
    val askForPermission: Boolean,
    val permissionsToAsk: List<R89RuntimePermissionScheme>,
    val askPermissionRationale: PermissionRationaleSettingsScheme
)
