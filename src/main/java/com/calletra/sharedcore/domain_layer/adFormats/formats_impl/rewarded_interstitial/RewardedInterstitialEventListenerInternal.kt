/*
 * Joins the load, impression and click events of BasicEventListener and the overlay event of
 * OpenEventListener with three rewarded-only callbacks, forming the contract that
 * RewardedInterstitialEventListener implements.
 */
package com.calletra.sharedcore.domain_layer.adFormats.formats_impl.rewarded_interstitial

import com.calletra.sharedcore.domain_layer.adFormats.formats_utils.formatsBasesEvents.BasicEventListener
import com.calletra.sharedcore.domain_layer.adFormats.formats_utils.formatsBasesEvents.OpenEventListener

/**
 * Adds the reward and the full-screen show-failure and dismissal callbacks to the basic and open
 * events.
 */
interface RewardedInterstitialEventListenerInternal : BasicEventListener, OpenEventListener {
    fun onRewardEarned(amount: Int, type: String)
    /**
     * Gets only a message string, while load failures arrive as R89LoadError.
     */
    fun onAdFailedToShowFullScreen(errorMsg: String)
    fun onAdDismissedFullScreenContent()
}
