/*
 * Serializable and also read with Formats.valueOf, so a format matches only by its exact constant
 * name, such as "BANNER".
 */
package com.calletra.sharedcore.domain_layer.adFormats

import kotlinx.serialization.Serializable

/**
 * The ad formats a configuration can name. Two validators switch over every entry with no else
 * branch, so an entry added here must be handled there too.
 */
@Serializable
enum class Formats {
    BANNER,
    VIDEO_OUTSTREAM_BANNER,
    INFINITE_SCROLL,
    INTERSTITIAL,
    APP_OPEN_INTERSTITIAL,
    REWARDED_INTERSTITIAL,
    NATIVE
}
