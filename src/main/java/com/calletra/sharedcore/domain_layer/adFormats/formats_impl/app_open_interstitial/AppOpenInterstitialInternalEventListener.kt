/*
 * Forwards each of the seven ad events it receives to one optional listener, passing every
 * argument unchanged. Each forward uses a safe call, so events that arrive before setListener is
 * called, or after it is given null, are dropped rather than queued or replayed.
 */
package com.calletra.sharedcore.domain_layer.adFormats.formats_impl.app_open_interstitial

import com.calletra.sharedcore.domain_layer.adFormats.formats_utils.R89LoadError

/**
 * Internal listener that can forward R89 events to a publisher-facing listener.
 */
class AppOpenInterstitialInternalEventListener : AppOpenInterstitialEventListener() {

    private var listener: AppOpenInterstitialEventListener? = null

    override fun onAdFailedToShowFullScreen(errorMsg: String) {
        listener?.onAdFailedToShowFullScreen(errorMsg)
    }

    override fun onAdDismissedFullScreenContent() {
        listener?.onAdDismissedFullScreenContent()
    }

    override fun onLoaded() {
        listener?.onLoaded()
    }

    override fun onFailedToLoad(error: R89LoadError) {
        listener?.onFailedToLoad(error)
    }

    override fun onImpression() {
        listener?.onImpression()
    }

    override fun onClick() {
        listener?.onClick()
    }

    override fun onOpen() {
        listener?.onOpen()
    }

    /**
     * Replaces any earlier target, so only the latest listener gets events; passing null stops all
     * forwarding.
     */
    fun setListener(listener: AppOpenInterstitialEventListener?) {
        this.listener = listener
    }
}
