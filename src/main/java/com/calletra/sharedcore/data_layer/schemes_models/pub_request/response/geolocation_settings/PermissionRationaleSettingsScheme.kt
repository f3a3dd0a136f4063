/*
 * Three string-to-string maps, decoded via kotlinx.serialization, give the title, description and
 * allow-button text for a permission rationale.
 */
package com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.geolocation_settings

import kotlinx.serialization.Serializable

@Serializable
data class PermissionRationaleSettingsScheme(
    val rationaleTitle: Map<String, String>,
    val rationaleDescription: Map<String, String>,
    val rationaleAllowButtonText: Map<String, String>
)
