/*
 * Wraps one load-failure message, which toString prints inside R89LoadError(...).
 */
package com.calletra.sharedcore.domain_layer.adFormats.formats_utils

/**
 * Why an ad failed to load, as the ad network described it.
 */
class R89LoadError(val message: String) {
    override fun toString(): String = "R89LoadError(message=$message)"
}
