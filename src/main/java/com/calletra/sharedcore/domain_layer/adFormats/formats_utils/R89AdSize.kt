package com.calletra.sharedcore.domain_layer.adFormats.formats_utils

/**
 * An ad size in dp.
 */
data class R89AdSize(val width: Int, val height: Int)
