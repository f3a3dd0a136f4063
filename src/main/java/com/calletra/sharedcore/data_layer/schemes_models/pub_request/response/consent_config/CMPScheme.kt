/*
 * Serializable CMP settings whose id, code id and library type may each be null.
 */
package com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.consent_config

import kotlinx.serialization.Serializable

@Serializable
data class CMPScheme (
    val cmpId: Int?,
    val cmpCodeId: String?,
    val cmpLibrary: SchemeCMPLibraryType?
)
