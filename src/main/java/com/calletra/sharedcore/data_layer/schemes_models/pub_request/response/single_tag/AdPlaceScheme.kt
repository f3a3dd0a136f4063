package com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.single_tag

import com.calletra.sharedcore.data_layer.schemes_models.jsonObjectToMap
import com.calletra.sharedcore.domain_layer.adFormats.Formats
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * One ad of a single-tag screen. Every field accepts JSON null; the SingleTagDataValidator
 * decides which ones each format needs.
 */
@Serializable
data class AdPlaceScheme(
    val r89configId: String?,
    val adFormat: Formats?,
    val wrapperData: WrapperScheme?,
    val eventsToTrack: List<ScreenEventScheme>?,
    val dataMap: JsonObject?,
) {
    /**
     * dataMap as plain values (see jsonObjectToMap); null when there is no dataMap.
     */
    val dataMapValue: Map<String, Any?>?
        get() = dataMap?.jsonObjectToMap()
}
