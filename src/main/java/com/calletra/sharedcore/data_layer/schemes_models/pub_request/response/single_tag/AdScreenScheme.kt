/*
 * Serializable model of one screen in the response: its name, a fragment flag and its ad places,
 * each of which may be null.
 */
package com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.single_tag

import kotlinx.serialization.Serializable

@Serializable
data class AdScreenScheme(
    val isFragment: Boolean?,
    val screenName: String?,
    val adPlaceList: List<AdPlaceScheme>?,
)
