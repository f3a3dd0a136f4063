/*
 * Turns a configuration id into a running Android ad object. Every create call first asks
 * getConfigForCreate for the unit config, which returns -1 early while start-up is unfinished or
 * the id is unknown. It then builds the format object from the dependency provider's factories,
 * attaches the listener, configures the object and stores it through R89AdFactoryCommon.addSlot.
 * Frequency caps are shared per configuration id through two maps, one for view formats and one
 * for full-screen formats. Infinite scrolls get buildInfiniteScrollChildAd as their item factory.
 * The app-open ad is set up once by initialize and created later, from the first started Activity.
 */
package com.calletra.sharedcore

import android.app.Activity
import android.view.ViewGroup
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.banner.BannerEventListener
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.banner.BannerEventListenerInternal
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.custom_native.NativeEventListenerInternal
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.infinite_scroll.InfiniteScrollEventListenerInternal
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.interstitial.InterstitialEventListenerInternal
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.rewarded_interstitial.RewardItem
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.rewarded_interstitial.RewardedInterstitialEventListenerInternal
import com.calletra.sharedcore.domain_layer.initialization_state.SDKInitState
import com.calletra.sharedcore.domain_layer.internalToolBox.internal_error_handling_tool.R89Error
import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil
import com.calletra.sharedcore.domain_layer.models.unit_config.AdUnitConfigData
import com.calletra.sharedcore.domain_layer.adFormats.Formats
import com.calletra.sharedcore.domain_layer.adFormats.formats_utils.R89LoadError
import com.calletra.sharedcore.domain_layer.app_lifecycle_events.AppLifecycleEventsCallBacks
import com.calletra.sharedcore.domain_layer.app_lifecycle_events.ScreenLifecycleEvent
import com.calletra.sharedcore.domain_layer.frequency_cap.FrequencyCapTimeSlot
import com.calletra.sharedcore.domain_layer.frequency_cap.IFrequencyCap
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.R89AdObject
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.infinite_scroll.R89InfiniteScroll
import com.calletra.sharedcore.os_layer.DependencyProviderAndroidImpl
import com.calletra.sharedcore.os_layer.formats_impl.banner.R89BannerAndroidImpl
import com.calletra.sharedcore.os_layer.formats_impl.banner_outstream.R89BannerVideoOutstreamAndroidImpl
import com.calletra.sharedcore.os_layer.formats_impl.cutom_native.R89NativeAndroidImpl
import com.calletra.sharedcore.os_layer.formats_impl.dynamic_infinite_scroll.R89DynamicInfiniteScrollAndroidImpl
import com.calletra.sharedcore.os_layer.formats_impl.infinite_scroll.R89InfiniteScrollAndroidImpl
import com.calletra.sharedcore.os_layer.single_tag.IR89SingleTagWrapper
import com.calletra.sharedcore.os_layer.wrapper_features.R89WrapperAndroidImpl
import com.calletra.sharedcore.os_layer.formats_impl.app_open.R89AppOpenInterstitialAndroidImpl
import com.calletra.sharedcore.os_layer.formats_impl.interstitial.R89InterstitialAndroidImpl
import com.calletra.sharedcore.os_layer.formats_impl.rewarded_interstitial.R89RewardedInterstitialAndroidImpl

/**
 * The Android half of the factory: builds the Android format objects and registers them in the
 * slot registry of [R89AdFactoryCommon].
 */
object R89AdFactoryAndroidInternal
{
    private const val TAG = "R89AdFactory"

    /**
     * Called once from start-up (through R89AdFactoryCommon.initialize()).
     */
    fun initialize()
    {
        // Only the app-open ad needs set-up here; every other format is built on its own create
        // call.
        initializeAppOpen()
    }

    //----------------------------------------------------------------
    // region Full-screen formats

    /**
     * One cap per full-screen unit, so every interstitial or rewarded ad of a unit counts against
     * the same cap.
     */
    private val fullScreenFrequencyCaps = mutableMapOf<String, IFrequencyCap>()
    // Guards initializeAppOpen, so a second initialize call does not subscribe a second tracker
    // callback.
    private var appOpenIsInitialized = false

    // Keyed by r89configId: the first call for a unit builds the cap from its frequencyCapData,
    // and later calls for any interstitial or rewarded ad of that unit get the same instance.
    // Nothing in this object ever removes an entry.
    private fun fullScreenFrequencyCap(config: AdUnitConfigData, provider: DependencyProviderAndroidImpl): IFrequencyCap =
        fullScreenFrequencyCaps.getOrPut(config.r89configId) {
            FrequencyCapTimeSlot.from(config.frequencyCapData, provider.dateFactory)
        }

    /**
     * Creates the one app-open ad, from the config's APP_OPEN_INTERSTITIAL unit, once the first
     * Activity is known (the tracker replays the Activities started before), and hands it to
     * [R89AdFactoryCommon], which applies the listener and enabled state set so far.
     */
    private fun initializeAppOpen()
    {
        if (appOpenIsInitialized) return
        // Set before the config check, so a config without an App Open unit is not searched again
        // on a later call.
        appOpenIsInitialized = true
        // Only the first APP_OPEN_INTERSTITIAL unit in the config is used; any others of that
        // format are ignored.
        val config = R89SDKCommon.getGlobalConfig().getAllAdUnitConfigData()
            .firstOrNull { it.format == Formats.APP_OPEN_INTERSTITIAL }
        if (config == null) {
            R89LogUtil.v(TAG, "No App Open unit in the config; no App Open Ad is created.")
            return
        }
        // The !! relies on start-up having created the provider before this initialize is reached
        // from the end of start-up.
        val provider = R89SDKInternal.dependencyProvider!!
        provider.appLifecycleTracker.subscribe(object : AppLifecycleEventsCallBacks() {
            // Set by the first Activity; every later screenStarted call returns at once. For
            // example, if three replayed Activities arrive, only the first builds the ad.
            private var created = false

            override fun screenStarted(event: ScreenLifecycleEvent) {
                // Screens that are not Activities return before created is set, so the ad waits
                // for an Activity.
                val activity = event.screenObject as? Activity ?: return
                if (created) return
                created = true
                // During the replay this callback is not subscribed yet, so it stays subscribed
                // and ignores later screens.
                provider.appLifecycleTracker.unsubscribe(this)
                // Unlike interstitials, the app-open ad gets a new cap of its own rather than one
                // from fullScreenFrequencyCaps. It also takes the date factory and the lifecycle
                // tracker.
                val appOpen = R89AppOpenInterstitialAndroidImpl(
                    activity,
                    FrequencyCapTimeSlot.from(config.frequencyCapData, provider.dateFactory),
                    provider.idfaFactory,
                    provider.dateFactory,
                    provider.appLifecycleTracker,
                    provider.optionSelectorFactory,
                )
                appOpen.configureAd(config)
                // Handed over only after configureAd, so R89AdFactoryCommon receives a configured
                // ad when it applies the stored listener and, if enabled, shows it at once.
                R89AdFactoryCommon.setAppOpen(appOpen)
            }
        })
    }
    //endregion

    /**
     * The unit config of [configurationID] for a create call, or null when the SDK is not
     * initialised yet or the id is not in the global config; the reason is logged and handed to
     * [onError] (e.g. the listener's onFailedToLoad). A create call that gets null creates nothing
     * and returns -1.
     */
    internal fun getConfigForCreate(configurationID: String, onError: (message: String) -> Unit): AdUnitConfigData?
    {
        // Any state other than INITIALIZED rejects the call, DATA_FETCH_FAILED included, so ads
        // can be created only after the whole start-up, consent included, has finished.
        if (R89SDKCommon.initializationState != SDKInitState.INITIALIZED) {
            val message = "The SDK is not initialised (${R89SDKCommon.initializationState.name}); no ad was created for $configurationID"
            R89LogUtil.e(TAG, message)
            onError(message)
            return null
        }
        return try {
            R89SDKCommon.getGlobalConfig().getConfigOrThrow(configurationID)
        } catch (e: R89Error.NoConfigWasFound) {
            e.logMessage(TAG)
            // Falls back to a built message when the exception has none, so onError always gets
            // text.
            onError(e.message ?: "No config was found for $configurationID")
            null
        }
    }

    //----------------------------------------------------------------
    // region View formats

    /**
     * One cap per banner, outstream or infinite-scroll unit, so every ad of a unit (the child ads
     * of an infinite scroll included) counts against the same cap.
     */
    private val viewFrequencyCaps = mutableMapOf<String, IFrequencyCap>()

    // Separate from fullScreenFrequencyCaps, so an id used by both a view create call and a
    // full-screen create call gets two independent caps.
    private fun viewFrequencyCap(config: AdUnitConfigData, provider: DependencyProviderAndroidImpl): IFrequencyCap =
        viewFrequencyCaps.getOrPut(config.r89configId) {
            FrequencyCapTimeSlot.from(config.frequencyCapData, provider.dateFactory)
        }

    /**
     * A banner in [wrapper], configured and loading; it takes no slot.
     */
    private fun buildBanner(config: AdUnitConfigData, wrapper: ViewGroup, listener: BannerEventListenerInternal?): R89BannerAndroidImpl
    {
        // The !! assumes start-up has created the provider; the public create calls reach this
        // line only after getConfigForCreate has confirmed INITIALIZED.
        val provider = R89SDKInternal.dependencyProvider!!
        val banner = R89BannerAndroidImpl(
            wrapper.context,
            R89WrapperAndroidImpl(wrapper),
            viewFrequencyCap(config, provider),
            provider.serializationLibrary,
            provider.idfaFactory,
            provider.optionSelectorFactory,
        )
        // The listener is attached before configureAd starts the load, so the first load events
        // already reach it.
        banner.publisherEventListener = listener
        banner.configureAd(config)
        return banner
    }

    /**
     * A video outstream in [wrapper], configured and loading; it takes no slot.
     */
    private fun buildVideoOutstream(config: AdUnitConfigData, wrapper: ViewGroup, listener: BannerEventListenerInternal?): R89BannerVideoOutstreamAndroidImpl
    {
        val provider = R89SDKInternal.dependencyProvider!!
        val outstream = R89BannerVideoOutstreamAndroidImpl(
            wrapper.context,
            R89WrapperAndroidImpl(wrapper),
            viewFrequencyCap(config, provider),
            provider.idfaFactory,
        )
        outstream.publisherEventListener = listener
        outstream.configureAd(config)
        return outstream
    }

    /**
     * The child ad of an infinite-scroll item, built from the scroll's own unit config; null (and
     * logged) for any other format or a config the child cannot use.
     */
    private fun buildInfiniteScrollChildAd(
        format: Formats,
        config: AdUnitConfigData,
        itemAdWrapper: ViewGroup,
        lifecycle: BannerEventListenerInternal?,
    ): R89AdObject? = try {
        // Any format other than the two view formats yields null. The catch also turns an
        // exception from a constructor or from configureAd into null, so the scroll gets null
        // instead of an exception.
        when (format) {
            Formats.BANNER -> buildBanner(config, itemAdWrapper, lifecycle)
            Formats.VIDEO_OUTSTREAM_BANNER -> buildVideoOutstream(config, itemAdWrapper, lifecycle)
            else -> {
                R89LogUtil.e(TAG, "An infinite scroll item can not hold a ${format.name} ad")
                null
            }
        }
    } catch (e: Exception) {
        R89LogUtil.e(TAG, e)
        null
    }

    /**
     * Creates a banner in [wrapper] and starts its load.
     * @param singleTagWrapper the single-tag wrapper the ad place made, when the banner is created
     * for one; its view then holds the banner instead of [wrapper]. Null from the public API.
     * @return the slot id, or -1 when the SDK is not initialised or [configurationID] is not in the
     * config; the listener's onFailedToLoad tells why and nothing is created.
     */
    fun createBanner(configurationID: String, wrapper: ViewGroup, singleTagWrapper: IR89SingleTagWrapper?, lifecycleCallbacks: BannerEventListenerInternal?): Int
    {
        val config = getConfigForCreate(configurationID) { message ->
            lifecycleCallbacks?.onFailedToLoad(R89LoadError(message))
        } ?: return -1
        // A single-tag wrapper's view takes the place of wrapper as the banner's container. As for
        // every view format, the banner is configured before it is given its slot.
        return R89AdFactoryCommon.addSlot(buildBanner(config, singleTagWrapper?.view ?: wrapper, lifecycleCallbacks))
    }

    /**
     * Creates a video outstream in [wrapper] and starts its load.
     * @return the slot id, or -1 as for [createBanner].
     */
    fun createVideoOutstreamBanner(configurationID: String, wrapper: ViewGroup, lifecycleCallbacks: BannerEventListenerInternal?): Int
    {
        val config = getConfigForCreate(configurationID) { message ->
            lifecycleCallbacks?.onFailedToLoad(R89LoadError(message))
        } ?: return -1
        return R89AdFactoryCommon.addSlot(buildVideoOutstream(config, wrapper, lifecycleCallbacks))
    }

    /**
     * Creates a native ad in [wrapper] (the unit's layoutName layout, or the default one) and
     * starts its load.
     * @return the slot id, or -1 as for [createBanner].
     */
    fun createNative(configurationID: String, wrapper: ViewGroup, lifecycleCallbacks: NativeEventListenerInternal?): Int
    {
        val config = getConfigForCreate(configurationID) { message ->
            lifecycleCallbacks?.onFailedToLoad(R89LoadError(message))
        } ?: return -1
        // The native object takes no frequency cap and no provider factories, only the wrapper's
        // context and a wrapper adapter.
        val native = R89NativeAndroidImpl(wrapper.context, R89WrapperAndroidImpl(wrapper))
        native.publisherEventListener = lifecycleCallbacks
        native.configureAd(config)
        return R89AdFactoryCommon.addSlot(native)
    }

    /**
     * Creates an infinite scroll that watches the items of [scrollView] and puts an ad into the
     * wrapper tagged [scrollItemAdWrapperTag] of each item at the unit's interval.
     * @return the slot id, or -1 when the SDK is not initialised or [configurationID] is not in the
     * config; the listener's onAdItemFailedToCreate tells why and nothing is created.
     */
    fun createInfiniteScroll(configurationID: String, scrollView: ViewGroup, scrollItemAdWrapperTag: String, lifecycleCallbacks: InfiniteScrollEventListenerInternal?): Int
    {
        val config = getConfigForCreate(configurationID) { message ->
            lifecycleCallbacks?.onAdItemFailedToCreate(message)
        } ?: return -1
        // The function reference lets the scroll build each item's child ad through this factory,
        // so the children use the shared view caps of the scroll's unit.
        val infiniteScroll = R89DynamicInfiniteScrollAndroidImpl(scrollView, scrollItemAdWrapperTag, ::buildInfiniteScrollChildAd)
        infiniteScroll.generalEventListener = lifecycleCallbacks
        infiniteScroll.configureAd(config)
        return R89AdFactoryCommon.addSlot(infiniteScroll)
    }

    /**
     * Creates an infinite scroll whose item ads the publisher asks for with
     * [getInfiniteScrollAdForIndex].
     * @return the slot id, or -1 as for [createInfiniteScroll].
     */
    fun createManualInfiniteScroll(configurationID: String, lifecycleCallbacks: InfiniteScrollEventListenerInternal?): Int
    {
        val config = getConfigForCreate(configurationID) { message ->
            lifecycleCallbacks?.onAdItemFailedToCreate(message)
        } ?: return -1
        val infiniteScroll = R89InfiniteScrollAndroidImpl(::buildInfiniteScrollChildAd)
        infiniteScroll.generalEventListener = lifecycleCallbacks
        infiniteScroll.configureAd(config)
        // The returned id is the infiniteScrollId that the publisher later passes to
        // getInfiniteScrollAdForIndex and R89AdFactoryCommon.hideInfiniteScrollAdForIndex.
        return R89AdFactoryCommon.addSlot(infiniteScroll)
    }

    /**
     * Shows the ad of item [itemIndex] of the infinite scroll in slot [infiniteScrollId] in
     * [itemAdWrapper], creating and loading it the first time.
     * @param childAdFormat the format of a new item ad (BANNER or VIDEO_OUTSTREAM_BANNER); null for
     * the unit's child format.
     * @return true when the item shows an ad; false when the index carries no ad, the ad could not
     * be created, or the slot is no infinite scroll.
     */
    fun getInfiniteScrollAdForIndex(infiniteScrollId: Int, itemIndex: Int, itemAdWrapper: ViewGroup, childAdFormat: Formats?, childAdLifecycle: BannerEventListener?): Boolean
    {
        // A missing slot and a slot holding another format both end in the same log message and a
        // false result.
        val infiniteScroll = R89AdFactoryCommon.getSlot(infiniteScrollId) as? R89InfiniteScroll
        if (infiniteScroll == null) {
            R89LogUtil.e(TAG, "Slot $infiniteScrollId holds no infinite scroll")
            return false
        }
        return infiniteScroll.getAdForIndex(itemIndex, itemAdWrapper, childAdFormat, childAdLifecycle)
    }
    //endregion

    /**
     * Creates the interstitial and starts its load; [R89AdFactoryCommon.show] shows it, and
     * [afterInterstitial] runs after it is dismissed or fails to show.
     */
    fun createInterstitial(configurationID: String, activity: Activity, afterInterstitial: () -> Unit, lifecycleCallbacks: InterstitialEventListenerInternal?): Int
    {
        val config = getConfigForCreate(configurationID) { message ->
            lifecycleCallbacks?.onFailedToLoad(R89LoadError(message))
        } ?: return -1
        val provider = R89SDKInternal.dependencyProvider!!
        val interstitial = R89InterstitialAndroidImpl(
            activity,
            fullScreenFrequencyCap(config, provider),
            provider.idfaFactory,
            provider.optionSelectorFactory,
        )
        interstitial.publisherEventListener = lifecycleCallbacks
        interstitial.afterInterstitial = afterInterstitial
        // The slot is registered before configureAd starts the load, the opposite order from the
        // view formats.
        val slotId = R89AdFactoryCommon.addSlot(interstitial)
        interstitial.configureAd(config)
        return slotId
    }

    /**
     * Creates the rewarded ad and starts its load; [R89AdFactoryCommon.show] shows it, the reward
     * reaches [rewardReceived], and [afterInterstitial] runs after it is dismissed or fails to show.
     */
    fun createRewarded(configurationID: String, activity: Activity, afterInterstitial: () -> Unit, rewardReceived: (RewardItem) -> Unit, lifecycleCallbacks: RewardedInterstitialEventListenerInternal?): Int
    {
        val config = getConfigForCreate(configurationID) { message ->
            lifecycleCallbacks?.onFailedToLoad(R89LoadError(message))
        } ?: return -1
        // The rewarded ad shares the unit's full-screen cap with any interstitial or rewarded ad
        // created from the same id.
        val provider = R89SDKInternal.dependencyProvider!!
        val rewarded = R89RewardedInterstitialAndroidImpl(
            activity,
            fullScreenFrequencyCap(config, provider),
            provider.idfaFactory,
            provider.optionSelectorFactory,
        )
        rewarded.publisherEventListener = lifecycleCallbacks
        rewarded.afterInterstitial = afterInterstitial
        rewarded.rewardReceived = rewardReceived
        val slotId = R89AdFactoryCommon.addSlot(rewarded)
        rewarded.configureAd(config)
        return slotId
    }

}
