package com.calletra.sharedcore.domain_layer.models.unit_config

import com.calletra.sharedcore.data_layer.schemes_models.jsonElementToValue
import com.calletra.sharedcore.domain_layer.adFormats.Formats
import com.calletra.sharedcore.domain_layer.models.frequency_cap.FrequencyCapData
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * A validated ad unit: what a format needs to configure itself.
 *
 * @property autoRefreshMillis -1 or 0 means the ad is not refreshed.
 * @property frequencyCapData null when the unit has no frequency cap.
 */
@Serializable
data class AdUnitConfigData(
    val r89configId: String,
    val gamUnitId: String,
    val prebidConfigId: String,
    val autoRefreshMillis: Int,
    val adUnitCustomKeyValues: Map<String, String>,
    val format: Formats,
    val frequencyCapData: FrequencyCapData?,
    private val customData: JsonObject?,
) {
    /**
     * The format's own setting under key: integers come as Int, decimals as Double, objects as
     * LinkedHashMap<String, Any?> and arrays as List. Throws NoSuchElementException when the key
     * is missing or null, so callers catch it and use their default.
     */
    fun getData(key: String): Any =
        customData?.get(key)?.let { jsonElementToValue(it) }
            ?: throw NoSuchElementException("No value for key: $key in unit config: $r89configId")
}
