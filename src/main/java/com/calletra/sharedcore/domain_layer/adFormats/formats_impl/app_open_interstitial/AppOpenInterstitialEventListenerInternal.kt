package com.calletra.sharedcore.domain_layer.adFormats.formats_impl.app_open_interstitial

import com.calletra.sharedcore.domain_layer.adFormats.formats_utils.formatsBasesEvents.BasicEventListener
import com.calletra.sharedcore.domain_layer.adFormats.formats_utils.formatsBasesEvents.OpenEventListener

/**
 * Basic and open events, extended with full-screen events for App Open Interstitial.
 */
interface AppOpenInterstitialEventListenerInternal : BasicEventListener, OpenEventListener {
    /**
     * A failure to show reports a plain message string, not an R89LoadError like load failures.
     */
    fun onAdFailedToShowFullScreen(errorMsg: String)
    fun onAdDismissedFullScreenContent()
}
