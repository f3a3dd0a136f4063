/*
 * Gets Amazon demand key-values for this banner's sizes; throws if amazonSlotId is null.
 */
package com.calletra.sharedcore.domain_layer.adFormats.formats_impl.banner

internal suspend fun R89Banner.amazonDemandKeyValues(
    tag: String
): Map<String, String> {
    return getAmazonDemand(
        tag,
        amazonSlotId!!,
        r89SizeList
    )
}
