/*
 * Serializable request payload that sends the employee email and manager token under snake_case
 * JSON keys.
 */
package com.calletra.sharedcore.domain_layer.diagnostics.authorise_employee

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AuthoriseEmployeeRequestBody(
    @SerialName("email") val email: String,
    @SerialName("manager_token") val managerToken: String
)
