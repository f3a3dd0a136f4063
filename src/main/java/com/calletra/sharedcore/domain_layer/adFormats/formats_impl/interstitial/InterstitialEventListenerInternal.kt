/*
 * Interstitial listener that adds two full-screen events to the basic and open callbacks: a show
 * failure carrying a message, and dismissal.
 */
package com.calletra.sharedcore.domain_layer.adFormats.formats_impl.interstitial

import com.calletra.sharedcore.domain_layer.adFormats.formats_utils.formatsBasesEvents.BasicEventListener
import com.calletra.sharedcore.domain_layer.adFormats.formats_utils.formatsBasesEvents.OpenEventListener

interface InterstitialEventListenerInternal: BasicEventListener, OpenEventListener {
    fun onAdFailedToShowFullScreen(errorMsg: String)
    fun onAdDismissedFullScreenContent()
}
