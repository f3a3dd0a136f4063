/*
 * Serializable record of a consent platform's numeric id, code id and library type.
 */
package com.calletra.sharedcore.domain_layer.models.consent_config

import kotlinx.serialization.Serializable

@Serializable
data class CMPData(
    val cmpId: Int,
    val cmpCodeId: String,
    val cmpLibrary: CMPLibraryType
)
