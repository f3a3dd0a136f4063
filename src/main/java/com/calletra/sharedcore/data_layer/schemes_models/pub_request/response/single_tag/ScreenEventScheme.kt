/*
 * Serializable model pairing a button id with a to value, either of which may be null.
 */
package com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.single_tag

import kotlinx.serialization.Serializable

@Serializable
data class ScreenEventScheme
(
    val to: String?,
    val buttonId: String?
)
