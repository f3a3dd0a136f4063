/*
 * Adds the overlay-opened callback for formats that show an overlay, such as rewarded
 * interstitials.
 */
package com.calletra.sharedcore.domain_layer.adFormats.formats_utils.formatsBasesEvents

/**
 * Reported when an ad opens an overlay over the app.
 */
interface OpenEventListener {
    fun onOpen()
}
