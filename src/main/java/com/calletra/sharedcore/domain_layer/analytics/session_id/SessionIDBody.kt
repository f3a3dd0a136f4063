/*
 * Serializable record of a uuid, session ID, session start and end, and idfa, all kept as strings.
 */
package com.calletra.sharedcore.domain_layer.analytics.session_id

import kotlinx.serialization.Serializable

@Serializable
data class SessionIDBody(val uuid: String,
                         val sessionID: String,

                         val sessionStart: String,
                         val sessionEnd: String,
                         val idfa: String)
