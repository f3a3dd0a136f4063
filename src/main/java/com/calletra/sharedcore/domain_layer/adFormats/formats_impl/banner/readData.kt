/*
 * Lets a bad custom-data value fall back to a default instead of stopping configuration.
 */
package com.calletra.sharedcore.domain_layer.adFormats.formats_impl.banner

import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil
import com.calletra.sharedcore.domain_layer.models.unit_config.AdUnitConfigData

/**
 * Reads [key] from the unit's custom data through [convert]; a missing key or a value of the
 * wrong type is logged as a warning under [tag] and gives [default].
 */
internal inline fun <T> AdUnitConfigData.readData(tag: String, key: String, default: T, convert: (Any) -> T): T =
    try {
        // A failed lookup and a failure inside convert, such as a failed cast or an unknown
        // valueOf name, both land in the catch.
        convert(getData(key))
    } catch (e: Exception) {
        R89LogUtil.w(tag, e.toString())
        default
    }
