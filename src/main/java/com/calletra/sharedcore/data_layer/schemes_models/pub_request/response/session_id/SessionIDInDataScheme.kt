/*
 * Holds a session-end timer length in seconds, which may be null, decoded from a serialized
 * response.
 */
package com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.session_id

import kotlinx.serialization.Serializable

/**
 * A null timer value is accepted, but the property has no default value.
 */
@Serializable
data class SessionIDInDataScheme(
    val sessionEndTimerDurationInSeconds: Int?
)
