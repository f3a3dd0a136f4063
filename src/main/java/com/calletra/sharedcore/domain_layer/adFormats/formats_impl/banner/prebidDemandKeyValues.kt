/*
 * Gets Prebid demand key-values for the tag; throws if prebidConfiguration is null.
 */
package com.calletra.sharedcore.domain_layer.adFormats.formats_impl.banner

internal suspend fun R89Banner.prebidDemandKeyValues(
    tag: String
): Map<String, String> {
    return getPrebidDemand(
        tag,
        prebidConfiguration!!
    )
}
