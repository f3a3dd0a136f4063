package com.calletra.sharedcore.domain_layer.models.single_tag

import kotlinx.serialization.Serializable

/**
 * The single-tag ads of one screen, matched by the screen's name.
 */
@Serializable
data class AdScreenData(
    val isFragment: Boolean,
    val screenName: String,
    val adPlaceList: List<AdPlaceData>,
)
