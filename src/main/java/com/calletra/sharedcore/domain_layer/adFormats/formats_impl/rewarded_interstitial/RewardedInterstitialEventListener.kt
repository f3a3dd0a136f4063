/*
 * Gives every rewarded interstitial callback an empty body, so a listener fits wherever the
 * internal interface is expected but handles only the events it needs.
 */
package com.calletra.sharedcore.domain_layer.adFormats.formats_impl.rewarded_interstitial

import com.calletra.sharedcore.domain_layer.adFormats.formats_utils.R89LoadError

/**
 * Every callback defaults to a no-op, so subclasses override only the events they need.
 */
abstract class RewardedInterstitialEventListener : RewardedInterstitialEventListenerInternal {
    /**
     * Amount and type arrive as two values, the same pair RewardItem holds.
     */
    override fun onRewardEarned(amount: Int, type: String) {}
    override fun onAdFailedToShowFullScreen(errorMsg: String) {}
    override fun onAdDismissedFullScreenContent() {}
    override fun onLoaded() {}
    override fun onFailedToLoad(error: R89LoadError) {}
    override fun onImpression() {}
    override fun onClick() {}
    override fun onOpen() {}
}
