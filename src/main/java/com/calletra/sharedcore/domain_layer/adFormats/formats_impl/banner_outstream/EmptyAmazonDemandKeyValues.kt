package com.calletra.sharedcore.domain_layer.adFormats.formats_impl.banner_outstream

/**
 * Returns empty Amazon Demand key values.
 */
internal fun emptyAmazonDemandKeyValues(): Map<String, String> = emptyMap()
