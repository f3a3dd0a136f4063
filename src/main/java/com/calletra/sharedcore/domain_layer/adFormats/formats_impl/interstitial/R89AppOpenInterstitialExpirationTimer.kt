/*
 * Function object whose invocation runs the interstitial's onExpirationTimerFinish through
 * delegation.
 */
package com.calletra.sharedcore.domain_layer.adFormats.formats_impl.interstitial

internal class R89AppOpenInterstitialExpirationTimer(r89InterstitialAppOpen: R89AppOpenInterstitial) :
    () -> Unit by r89InterstitialAppOpen::onExpirationTimerFinish
