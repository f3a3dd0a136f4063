/*
 * Function object whose invocation runs the interstitial's onLoadAdTimerFinish through delegation.
 */
package com.calletra.sharedcore.domain_layer.adFormats.formats_impl.interstitial

internal class R89AppOpenInterstitialLoadAdTimer(r89InterstitialAppOpen: R89AppOpenInterstitial) :
    () -> Unit by r89InterstitialAppOpen::onLoadAdTimerFinish
