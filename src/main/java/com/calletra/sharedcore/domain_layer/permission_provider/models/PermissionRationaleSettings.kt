package com.calletra.sharedcore.domain_layer.permission_provider.models

import com.calletra.sharedcore.domain_layer.localization.LocalizedString
import kotlinx.serialization.Serializable

/**
 * A serializable data class to define the localized permission rationale content.
 */
@Serializable
data class PermissionRationaleSettings(
    val rationaleTitle: LocalizedString,
    val rationaleDescription: LocalizedString,
    val rationaleAllowButtonText: LocalizedString
)
