/*
 * Pairs each screen position with its integer code in value; the -1 of UNDEFINED lies outside the
 * 0 to 7 range.
 */
package com.calletra.sharedcore.domain_layer.adFormats.formats_utils

/**
 * Ad position on screen, numbered as OpenRTB does; UNDEFINED is the value for "not set".
 */
enum class R89PrebidAdPosition(val value: Int) {
    UNDEFINED(-1),
    UNKNOWN(0),
    ABOVE_THE_FOLD(1),
    LOCKED(2),
    BELOW_THE_FOLD(3),
    HEADER(4),
    FOOTER(5),
    SIDEBAR(6),
    FULLSCREEN(7)
}
