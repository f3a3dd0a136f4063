package com.calletra.sharedcore

import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.R89AdObject
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.app_open_interstitial.AppOpenInterstitialEventListener
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.interstitial.R89AppOpenInterstitial

/**
 * The platform-neutral half of the factory: the slot registry and the calls that act on a slot id.
 * Its initialize() is the extension in R89AdFactoryKMMExtensions.kt, which hands over to
 * [R89AdFactoryAndroidInternal.initialize].
 */
object R89AdFactoryCommon
{
    private val slots = mutableMapOf<Int, R89AdObject>()
    private var lastSlotId = 0

    /**
     * Keeps [adObject] in a new slot and returns the slot id (1, 2, 3, …; never reused).
     */
    internal fun addSlot(adObject: R89AdObject): Int
    {
        lastSlotId++
        slots[lastSlotId] = adObject
        return lastSlotId
    }

    /**
     * The ad object of [index], or null when there is no such slot.
     */
    internal fun getSlot(index: Int): R89AdObject? = slots[index]

    fun show(index: Int)
    {
        TODO("slots")
    }

    fun hide(index: Int)
    {
        TODO("slots")
    }

    fun destroyAd(index: Int)
    {
        TODO("slots")
    }

    fun destroyAds()
    {
        TODO("slots")
    }

    fun hideInfiniteScrollAdForIndex(infiniteScrollId: Int, itemIndex: Int)
    {
        TODO("slots")
    }

    //----------------------------------------------------------------
    // region App open

    /**
     * Null until the platform factory has created it (once an Activity is known); the listener and
     * enabled state set before that are applied then.
     */
    private var appOpen: R89AppOpenInterstitial? = null
    private var appOpenEventListener: AppOpenInterstitialEventListener? = null
    private var appOpenEnabled = false

    internal fun setAppOpen(appOpen: R89AppOpenInterstitial)
    {
        this.appOpen = appOpen
        appOpen.publisherEventListener = appOpenEventListener
        if (appOpenEnabled) appOpen.show(null)
    }

    fun subscribeToAppOpen(eventListener: AppOpenInterstitialEventListener?)
    {
        appOpenEventListener = eventListener
        appOpen?.publisherEventListener = eventListener
    }

    /**
     * Enabling subscribes the app-open ad to foreground events and loads it; disabling stops and
     * resets it. Only a change of state reaches the ad, so it never subscribes twice.
     */
    fun setAppOpenEnabled(enabled: Boolean)
    {
        if (enabled == appOpenEnabled) return
        appOpenEnabled = enabled
        val appOpen = appOpen ?: return
        if (enabled) appOpen.show(null) else appOpen.hide()
    }
    //endregion
}
