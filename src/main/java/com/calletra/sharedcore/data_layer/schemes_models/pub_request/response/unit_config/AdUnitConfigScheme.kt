/*
 * Serializable ad-unit record whose customData stays a raw JsonObject and is converted only when
 * read. dataMapValue rebuilds the whole map on every access, while getData converts just one entry
 * and wraps any miss in a Result.
 */
package com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.unit_config

import com.calletra.sharedcore.data_layer.schemes_models.jsonElementToValue
import com.calletra.sharedcore.data_layer.schemes_models.jsonObjectToMap
import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.frequency_cap.FrequencyCapScheme
import com.calletra.sharedcore.domain_layer.adFormats.Formats
import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonObject

/**
 * One ad unit as the config service sends it. Every field accepts JSON null; the
 * AdUnitConfigDataValidator and the format validators decide what each format needs.
 *
 * @property autoRefreshMillis -1 or 0 means the ad is not refreshed.
 * @property customData the format's own settings (sizes, Prebid signals, ...), read with [getData].
 */
@Serializable
data class AdUnitConfigScheme(
    val r89configId: String?,
    val unitId: String?,
    val configId: String?,
    val formatTypeString: Formats?,
    val autoRefreshMillis: Int? = null,
    val frequencyCapsList: FrequencyCapScheme? = null,
    val adUnitCustomKeyValues: Map<String, String>? = null,
    val customData: JsonObject? = null,
) {
    /**
     * customData as plain values (see jsonObjectToMap); null when there is no customData.
     */
    val dataMapValue: Map<String, Any?>?
        get() = customData?.jsonObjectToMap()

    /**
     * The customData value under key; a failure when there is no customData, or the key is
     * missing or null.
     */
    fun getData(key: String): Result<Any?> = runCatching {
        // A JSON null converts to null and so fails like a missing key, while false or 0 succeed.
        // The exception is caught by runCatching and returned as a failure, never thrown; e.g.
        // {"a": null} with key "a" fails, and {"a": 0} gives Success(0).
        customData?.get(key)?.let { jsonElementToValue(it) }
            ?: throw NoSuchElementException("No value for key: $key in unit config: $r89configId")
    }
}
