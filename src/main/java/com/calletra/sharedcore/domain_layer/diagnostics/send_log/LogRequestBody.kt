/*
 * Serializes a log entry and its identity fields as JSON. Every field is a required string, and
 * only managerToken gets a different JSON key, manager_token.
 */
package com.calletra.sharedcore.domain_layer.diagnostics.send_log

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class LogRequestBody(
    val priority: String,
    val tag: String,
    val message: String,
    val pubUUID: String,
    val email: String,
    @SerialName("manager_token") val managerToken: String,
)
