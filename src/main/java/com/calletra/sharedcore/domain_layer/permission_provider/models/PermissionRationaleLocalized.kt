package com.calletra.sharedcore.domain_layer.permission_provider.models

/**
 * A data class to hold the localized and ready-to-display rationale strings.
 */
data class PermissionRationaleLocalized(
    val rationaleTitle: String,
    val rationaleDescription: String,
    val rationaleAllowButtonText: String
)
