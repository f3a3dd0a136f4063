package com.calletra.sharedcore.domain_layer.adFormats.formats_impl.rewarded_interstitial

/**
 * The reward a user earned by watching a rewarded ad.
 */
data class RewardItem(val amount: Int, val type: String)
