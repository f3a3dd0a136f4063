package com.calletra.sharedcore.domain_layer.models.single_tag

import com.calletra.sharedcore.domain_layer.adFormats.Formats
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * One ad of a single-tag screen. Banner and outstream places have wrapperData, interstitials
 * eventsToTrack, and infinite scroll both wrapperData (the scroll view) and dataMap (the item
 * wrapper tag under "infiniteScrollItemWrapper").
 */
@Serializable
data class AdPlaceData(
    val r89configId: String,
    val adFormat: Formats,
    val wrapperData: WrapperData?,
    val eventsToTrack: List<ScreenEventData>?,
    val dataMap: JsonObject?,
)
