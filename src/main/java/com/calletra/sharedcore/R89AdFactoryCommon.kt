/*
 * Keeps every created ad object in a map from slot id to object, and routes show, hide and destroy
 * calls by id, logging and ignoring ids that hold nothing. It also holds the single app-open ad.
 * Its listener and enabled flag can be set before the platform factory creates the ad, and
 * setAppOpen applies whatever was set once the ad arrives.
 */
package com.calletra.sharedcore

import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.R89AdObject
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.app_open_interstitial.AppOpenInterstitialEventListener
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.infinite_scroll.R89InfiniteScroll
import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.interstitial.R89AppOpenInterstitial

/**
 * The platform-neutral half of the factory: the slot registry and the calls that act on a slot id.
 * Its initialize() is the extension in R89AdFactoryKMMExtensions.kt, which hands over to
 * [R89AdFactoryAndroidInternal.initialize].
 */
object R89AdFactoryCommon
{
    private const val TAG = "R89AdFactory"
    private val slots = mutableMapOf<Int, R89AdObject>()
    private var lastSlotId = 0

    /**
     * Keeps [adObject] in a new slot and returns the slot id (1, 2, 3, …; never reused).
     */
    internal fun addSlot(adObject: R89AdObject): Int
    {
        // Incremented before use, so the first slot is 1, and neither 0 nor the -1 of a failed
        // create call can ever be a real slot id.
        lastSlotId++
        slots[lastSlotId] = adObject
        return lastSlotId
    }

    /**
     * The ad object of [index], or null when there is no such slot.
     */
    internal fun getSlot(index: Int): R89AdObject? = slots[index]

    private fun slotOrLog(index: Int): R89AdObject?
    {
        val adObject = slots[index]
        if (adObject == null) R89LogUtil.e(TAG, "There is no ad in slot $index")
        return adObject
    }

    /**
     * Shows the ad of slot [index] (again) where it is; an interstitial or rewarded ad is shown
     * full screen.
     */
    fun show(index: Int)
    {
        slotOrLog(index)?.show(null)
    }

    fun hide(index: Int)
    {
        slotOrLog(index)?.hide()
    }

    /**
     * Invalidates and destroys the ad of slot [index], as its close button does, and frees the
     * slot.
     */
    fun destroyAd(index: Int)
    {
        val adObject = slotOrLog(index) ?: return
        // The slot is removed from the map before invalidate and destroy run, so anything that
        // looks up this id during destroy finds no slot.
        slots.remove(index)
        adObject.invalidate()
        adObject.destroy()
    }

    fun destroyAds()
    {
        // Iterates a copy of the keys because destroyAd removes entries from the map, and changing
        // the live key set during iteration would throw ConcurrentModificationException.
        slots.keys.toList().forEach { destroyAd(it) }
    }

    fun hideInfiniteScrollAdForIndex(infiniteScrollId: Int, itemIndex: Int)
    {
        // slotOrLog logs a missing id, and the check below logs again when the slot is missing or
        // holds another format, so an unknown id gives two log lines.
        val infiniteScroll = slotOrLog(infiniteScrollId) as? R89InfiniteScroll
        if (infiniteScroll == null) {
            R89LogUtil.e(TAG, "Slot $infiniteScrollId holds no infinite scroll")
            return
        }
        infiniteScroll.hideAdForIndex(itemIndex)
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
        // If setAppOpenEnabled(true) was called before the ad existed, the ad is shown now, with
        // the listener already attached.
        if (appOpenEnabled) appOpen.show(null)
    }

    fun subscribeToAppOpen(eventListener: AppOpenInterstitialEventListener?)
    {
        appOpenEventListener = eventListener
        // The listener is kept for an ad created later, and passed on at once when the ad already
        // exists.
        appOpen?.publisherEventListener = eventListener
    }

    /**
     * Enabling subscribes the app-open ad to foreground events and loads it; disabling stops and
     * resets it. Only a change of state reaches the ad, so it never subscribes twice.
     */
    fun setAppOpenEnabled(enabled: Boolean)
    {
        // Repeated calls with the same value stop here; for example true, true, false reaches the
        // ad as one show and one hide.
        if (enabled == appOpenEnabled) return
        appOpenEnabled = enabled
        // Before the ad exists, only the flag changes, and setAppOpen acts on it later.
        val appOpen = appOpen ?: return
        if (enabled) appOpen.show(null) else appOpen.hide()
    }
    //endregion
}
