/*
 * Stores ad unit configs keyed by r89configId, built once from a list. Lookups either return the
 * matching config or throw R89Error.NoConfigWasFound.
 */
package com.calletra.sharedcore.domain_layer.config.unitConfig

import com.calletra.sharedcore.domain_layer.internalToolBox.internal_error_handling_tool.R89Error
import com.calletra.sharedcore.domain_layer.models.unit_config.AdUnitConfigData
import kotlinx.serialization.Serializable

@Serializable
class AdUnitConfigRepository private constructor(
    private val unitConfigMap: MutableMap<String, AdUnitConfigData>
) {

    /**
     * associateBy keeps the last item for a repeated id, so a duplicate in the list silently
     * replaces an earlier entry with the same id.
     */
    constructor(unitConfigList: List<AdUnitConfigData>) : this(
        unitConfigMap = unitConfigList.associateBy { it.r89configId }.toMutableMap()
    )

    internal fun getConfigOrThrow(r89configId: String): AdUnitConfigData =
        if (unitConfigMap.containsKey(r89configId)) {
            unitConfigMap.getValue(r89configId)
        } else throw R89Error.NoConfigWasFound("No unit config was found for r89 config id: $r89configId")

    /**
     * Returns a copy in the list's original insertion order.
     */
    internal fun getAllConfigs() = unitConfigMap.values.toList()
}
