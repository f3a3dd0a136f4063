package com.calletra.sharedcore.domain_layer.adFormats.formats_impl.app_open_interstitial

import com.calletra.sharedcore.domain_layer.adFormats.formats_utils.R89LoadError

/**
 * Every callback is an empty no-op, so a subclass overrides only the events it cares about and the
 * others are silently ignored.
 */
abstract class AppOpenInterstitialEventListener : AppOpenInterstitialEventListenerInternal {
    override fun onAdFailedToShowFullScreen(errorMsg: String) {
        // Optionally override in subclasses
    }

    override fun onAdDismissedFullScreenContent() {
        // Optionally override in subclasses
    }

    override fun onLoaded() {
        // Optionally override in subclasses
    }

    override fun onFailedToLoad(error: R89LoadError) {
        // Optionally override in subclasses
    }

    override fun onImpression() {
        // Optionally override in subclasses
    }

    override fun onClick() {
        // Optionally override in subclasses
    }

    override fun onOpen() {
        // Optionally override in subclasses
    }
}
