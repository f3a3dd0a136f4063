package com.calletra.sharedcore

import android.app.Activity
import android.view.ViewGroup

import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.app_open_interstitial.AppOpenInterstitialEventListener
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.banner.BannerEventListener
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.custom_native.NativeEventListener
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.infinite_scroll.InfiniteScrollEventListener
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.interstitial.InterstitialEventListener
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.rewarded_interstitial.RewardItem
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.rewarded_interstitial.RewardedInterstitialEventListener

/**
 * The factory of the library
 */
object R89AdFactory
{
    /**
     * Creates a banner ad and returns a slotId reference to the ad
     * @param wrapper: A view group that can be used to call add and remove views from, for example a linearlayout
     * @param lifecycleCallbacks: A listener for the ad's lifecycle events
     */
    fun createBanner(configurationID: String, wrapper: ViewGroup, lifecycleCallbacks: BannerEventListener? = null): Int
    {
        // The third argument is always null from this entry point.
        return R89AdFactoryAndroidInternal.createBanner( configurationID, wrapper, null, lifecycleCallbacks )
    }
    
    /**
     * Creates a video outstream and returns the slotId it was given
     * @param wrapper: A view group that can be used to call add and remove views from, for example a linearlayout
     * @param lifecycleCallbacks: A listener for the ad's lifecycle events
     */
    fun createVideoOutstreamBanner(configurationID: String, wrapper: ViewGroup, lifecycleCallbacks: BannerEventListener? = null): Int
    {
        return R89AdFactoryAndroidInternal.createVideoOutstreamBanner( configurationID, wrapper, lifecycleCallbacks )
    }
    
    /**
     * Creates a native ad and returns the slotId it was given
     * @param wrapper: A view group that can be used to call add and remove views from, for example a linearlayout
     * @param lifecycleCallbacks: A listener for the ad's lifecycle events
     */
    fun createNative(configurationID: String, wrapper: ViewGroup, lifecycleCallbacks: NativeEventListener? = null): Int
    {
        return R89AdFactoryAndroidInternal.createNative( configurationID, wrapper, lifecycleCallbacks )
    }
    
    /**
     * Create an Infinite Scroll ad and return the slotId it was given
     * @param scrollView A view group that will have ad items added to it
     * @param scrollItemAdWrapperTag The tag of the ad items in the scrollView layout
     * @param lifecycleCallbacks: A listener for the ad's lifecycle events
     */
    fun createInfiniteScroll(configurationID: String, scrollView: ViewGroup, scrollItemAdWrapperTag: String, lifecycleCallbacks: InfiniteScrollEventListener? = null): Int
    {
        return R89AdFactoryAndroidInternal.createInfiniteScroll( configurationID, scrollView, scrollItemAdWrapperTag, lifecycleCallbacks )
    }
    
    /**
     * Create an Infinite Scroll ad whose items are requested manually and return the slotId it was given
     * @param lifecycleCallbacks: A listener for the ad's lifecycle events
     */
    fun createManualInfiniteScroll(configurationID: String, lifecycleCallbacks: InfiniteScrollEventListener? = null): Int
    {
        // No view or tag is taken here, unlike createInfiniteScroll.
        return R89AdFactoryAndroidInternal.createManualInfiniteScroll( configurationID, lifecycleCallbacks )
    }
    
    /**
     * Create an interstitial and return the slotId it was given
     * @param activity The activity that the interstitial will be displayed on
     * @param afterInterstitial Callback that is called after the interstitial
     * @param lifecycleCallbacks: A listener for the ad's lifecycle events
     */
    fun createInterstitial(configurationID: String, activity: Activity, afterInterstitial: () -> Unit, lifecycleCallbacks: InterstitialEventListener? = null): Int
    {
        // afterInterstitial is forwarded unchanged.
        return R89AdFactoryAndroidInternal.createInterstitial( configurationID, activity, afterInterstitial,  lifecycleCallbacks )
    }
    
    /**
     * Create a rewarded ad and return the slotId it was given
     * @param activity The activity that the rewarded ad will be displayed on
     * @param afterInterstitial Callback that is called after the ad
     * @param rewardReceived Called when the user has received a reward
     * @param lifecycleCallbacks: A listener for the ad's lifecycle events
     */
    fun createRewarded(configurationID: String, activity: Activity, afterInterstitial: () -> Unit, rewardReceived: (RewardItem) -> Unit, lifecycleCallbacks: RewardedInterstitialEventListener? = null): Int
    {
        // Both callbacks are forwarded unchanged.
        return R89AdFactoryAndroidInternal.createRewarded( configurationID, activity, afterInterstitial, rewardReceived, lifecycleCallbacks )
    }
    
    /**
     * Displays an ad format that requires a show call
     * @param index The slot id of the ad to show
     */
    fun show(index: Int)
    {
        // Ads are created through R89AdFactoryAndroidInternal, but show, hide and destroy go
        // through R89AdFactoryCommon, keyed by the slot id a create call returned.
        R89AdFactoryCommon.show( index )
    }
    
    /**
     * Hide an ad format
     * @param index The slot id of the ad to hide
     */
    fun hide(index: Int)
    {
        R89AdFactoryCommon.hide( index )
    }
    
    /**
     * Destroy an ad
     * @param index The slot id of the ad to destroy
     */
    fun destroyAd(index: Int)
    {
        R89AdFactoryCommon.destroyAd( index )
    }
    
    /**
     * Destroy all ad slots in the library
     */
    fun destroyAds()
    {
        R89AdFactoryCommon.destroyAds()
    }
    
    // Loads the infinite scroll ad of the given item into its wrapper; the fourth argument is left null
    fun getInfiniteScrollAdForIndex(infiniteScrollId: Int, itemIndex: Int, itemAdWrapper: ViewGroup, childAdLifecycle: BannerEventListener? = null): Boolean
    {
        return R89AdFactoryAndroidInternal.getInfiniteScrollAdForIndex( infiniteScrollId, itemIndex, itemAdWrapper, null, childAdLifecycle )
    }
    
    // Takes the same ids as getInfiniteScrollAdForIndex, but is handled by R89AdFactoryCommon
    // rather than the Android internal factory.
    fun hideInfiniteScrollAdForIndex(infiniteScrollId: Int, itemIndex: Int)
    {
        R89AdFactoryCommon.hideInfiniteScrollAdForIndex( infiniteScrollId, itemIndex )
    }
    
    /**
     * Pass an event listener for the AppOpen ad
     * @param eventListener The event listener of the AppOpen ad
     */
    fun subscribeToAppOpen(eventListener:  AppOpenInterstitialEventListener?)
    {
        // The signature accepts null as well as a listener.
        R89AdFactoryCommon.subscribeToAppOpen( eventListener )
    }
    
    /**
     * Whether or not the app open ad should show
     */
    fun setAppOpenEnabled(enabled: Boolean)
    {
        R89AdFactoryCommon.setAppOpenEnabled( enabled )
    }
}
