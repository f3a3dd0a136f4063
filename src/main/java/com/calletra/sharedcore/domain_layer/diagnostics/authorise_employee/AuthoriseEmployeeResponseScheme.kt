/*
 * Decodes a reply with an optional can_send_logs key; when the key is absent, canSendLogs stays
 * null rather than false.
 */
package com.calletra.sharedcore.domain_layer.diagnostics.authorise_employee

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
data class AuthoriseEmployeeResponseScheme(
    @SerialName("can_send_logs") val canSendLogs: Boolean? = null
)
