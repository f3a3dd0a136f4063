/*
 * Returns an empty read-only key-value map that carries no demand targeting.
 */
package com.calletra.sharedcore.domain_layer.adFormats.formats_impl.banner

internal fun emptyAmazonDemandKeyValues(): Map<String, String> {
    return mapOf()
}
