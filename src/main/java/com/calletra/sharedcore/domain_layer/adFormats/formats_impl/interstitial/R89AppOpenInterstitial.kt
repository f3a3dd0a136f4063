/*
 * Runs an app-open full-screen ad that loads in the background and is shown when the app comes
 * back to the foreground. cacheConfigurationValues turns an ad-unit config object into Prebid,
 * Amazon and ad-server settings. An optional selector then picks between an AdManager unit and an
 * AdMob unit for each request. A lifecycle subscription counts foreground events and asks the
 * platform subclass to show the ad, but only after checking the showing, loading, scheduled-reload
 * and expiry state. Callbacks from the subclass then update those same flags, restart or stop the
 * expiration timer and schedule retries. show must follow cacheConfigurationValues, and hide
 * undoes the subscription, the timers and the counters.
 */
package com.calletra.sharedcore.domain_layer.adFormats.formats_impl.interstitial

import com.calletra.sharedcore.R89SDKCommon
import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.unit_config.AdUnitConfigScheme
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.R89AdObject
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.app_open_interstitial.AppOpenInterstitialEventListenerInternal
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.banner_outstream.R89PrebidMimes
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.banner_outstream.R89PrebidSignals
import com.calletra.sharedcore.domain_layer.adFormats.formats_utils.R89LoadError
import com.calletra.sharedcore.domain_layer.adFormats.formats_utils.R89PrebidAdPosition
import com.calletra.sharedcore.domain_layer.adFormats.formats_utils.formatsBasesEvents.OnPaidEventListener
import com.calletra.sharedcore.domain_layer.analytics.session_id.IDFAFactory
import com.calletra.sharedcore.domain_layer.app_lifecycle_events.AppLifecycleEvent
import com.calletra.sharedcore.domain_layer.app_lifecycle_events.AppLifecycleEventsCallBacks
import com.calletra.sharedcore.domain_layer.app_lifecycle_events.AppLifecycleTracker
import com.calletra.sharedcore.domain_layer.config.ConfigBuilder
import com.calletra.sharedcore.domain_layer.frequency_cap.IFrequencyCap
import com.calletra.sharedcore.domain_layer.internalToolBox.CoroutineManager
import com.calletra.sharedcore.domain_layer.internalToolBox.date_time.R89Date
import com.calletra.sharedcore.domain_layer.internalToolBox.date_time.R89DateFactory
import com.calletra.sharedcore.domain_layer.internalToolBox.timer.R89Timer
import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil
import com.calletra.sharedcore.domain_layer.models.unit_config.AdUnitConfigData
import com.calletra.sharedcore.domain_layer.models.validation_pub_response.FormatConfigValidator
import com.calletra.sharedcore.domain_layer.third_party_libraries.SerializationLibrary
import com.calletra.sharedcore.domain_layer.tools.option_selection_algorithms.IOptionSelector
import com.calletra.sharedcore.domain_layer.tools.option_selection_algorithms.OptionSelectorFactory

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Subclasses supply the platform work through the abstract members at the end of the class:
 * configure, the demand fetches, loadAd, osShow and osDestroy. The base class decides when each of
 * them is called and keeps all scheduling state in its own private fields.
 */
@OptIn(ExperimentalStdlibApi::class)
abstract class R89AppOpenInterstitial(
    private val frequencyCap: IFrequencyCap,
    internal val idfaFactory: IDFAFactory,
    private val dateFactory: R89DateFactory,
    private val appLifecycleTracker: AppLifecycleTracker,
    private val optionSelectorFactory: OptionSelectorFactory,
) : R89AdObject() {

    /**
     * Validates a raw unit config before the ad object is built; neither check reads the
     * serialization library argument.
     */
    companion object : FormatConfigValidator {
        protected const val TAG = "R89AppOpenInterstitial"

        override fun isInValidConfig(
            adUnitConfigData: AdUnitConfigScheme,
            serializationLibrary: SerializationLibrary,
        ): Boolean {
            // A config is rejected when either id is null, empty or only whitespace; for example,
            // unitId "  " with a valid configId still returns true.
            if (
                (adUnitConfigData.unitId == null || adUnitConfigData.unitId.isBlank()) ||
                (adUnitConfigData.configId == null || adUnitConfigData.configId.isBlank())
            ) {
                return true
            }
            return false
        }

        /**
         * Repeats the two checks of isInValidConfig so the message shows each id next to its own
         * true/false verdict; both places must change together if the rule changes.
         */
        override fun getErrorMessage(
            adUnitConfigData: AdUnitConfigScheme,
            serializationLibrary: SerializationLibrary,
        ) =
            "Ad is invalid because: unitId: ${adUnitConfigData.unitId} is invalid?: ${(adUnitConfigData.unitId == null || adUnitConfigData.unitId.isBlank())} configId: ${adUnitConfigData.configId} is invalid?: ${(adUnitConfigData.configId == null || adUnitConfigData.configId.isBlank())} "
    }

    //----------------------------------------------------------------
    // region Class properties

    //----------------------------------------------------------------
    // region internal

    private var adUnitSelector: IOptionSelector<String>? = null
    /**
     * Set by reloadAd and cleared by onLoaded or onFailedToLoad. A load counts as in flight only
     * while this is true and finishLoadingCycle is false.
     */
    private var loading = false
    /**
     * Cleared at the start of each reload and set when that load cycle ends, whether it succeeds
     * or fails.
     */
    private var finishLoadingCycle = false
    /**
     * Guards against a second show. It is set when osShow is requested and on impression or open,
     * and cleared on dismissal, show failure or an osShow error callback.
     */
    private var isShowing = false
    /**
     * Assigned only in onLoaded and never cleared here, so after the first load it holds the time
     * of the latest successful load.
     */
    private var loadTime: R89Date? = null
    /**
     * Toggled by show and hide. Load results that arrive while this is false are ignored, so a
     * request still in flight after hide cannot restart timers or retries.
     */
    private var isEnabled = false
    //endregion

    //----------------------------------------------------------------
    // region protected

    protected val internalEventListener: AppOpenInterstitialEventListenerInternal = createInternalEventListener()
    /**
     * Handed to subclasses for paid events; it passes the revenue it receives to adUnitSelector.
     */
    protected val internalPaidEventListener: OnPaidEventListener = createInternalPaidEventListener()
    /**
     * Created once, so the same instance is passed to subscribe in show and to unsubscribe in
     * hide.
     */
    private val appLifecycleEventCallbacks = createAppLifecycleEventsCallbacks()
    //endregion

    //----------------------------------------------------------------
    // region publisher

    internal var publisherEventListener: AppOpenInterstitialEventListenerInternal? = null
    //endregion

    //----------------------------------------------------------------
    // region Configuration properties

    private var adUnitCustomKeyValues: Map<String, String> = mapOf()
    /**
     * Lives across loads; each loadAd writes its keys into this map without clearing it first.
     */
    private val runTimeKeyValues: MutableMap<String, String> = mutableMapOf()
    /**
     * When null, loadAd skips the Amazon request and awaits an empty-demand loader instead.
     */
    internal var amazonSlotId: String? = null
    internal var prebidConfiguration: AppOpenInterstitialPrebidConfiguration? = null
    /**
     * Must be set by cacheConfigurationValues before show, because reloadAd dereferences it with
     * !! and throws if it is null.
     */
    private var adConfiguration: AppOpenInterstitialAdConfiguration? = null
    /**
     * Counts consecutive failed loads. It resets on success and on hide, and is compared with
     * maxRetriesIfFailsToLoad to pick the retry delay.
     */
    private var currentFailedToLoadCount = 0
    /**
     * Starts at 1, so the first foreground after the first show reaches 2 and already meets the
     * default threshold of 1. Hide and dismissal reset it to 0 instead.
     */
    private var currentForegroundEvents = 1
    /**
     * Counts the eligible foregrounds skipped since the last open; it is reset to 0 in onOpen and
     * on hide.
     */
    private var currentForegroundEventsRested = 0
    /**
     * Enables rest skipping. It is set only in onOpen, so no foreground is skipped before the
     * first real show.
     */
    private var hasBeenShown = false
    /**
     * While the failure count is below this value, retries use the short interval; at or above it,
     * they use the long one.
     */
    private var maxRetriesIfFailsToLoad = 2
    /**
     * 30 seconds, that is 30,000 ms.
     */
    private var retryShortIntervalInMillis = 1000L * 30L
    private var retryLongIntervalInMillis = 1000L * 60L * 2L // 2 minutes
    /**
     * Foreground events needed before a show is attempted.
     */
    private var foregroundEventsToShow = 1
    /**
     * Eligible foregrounds to skip after each show; 0 turns skipping off.
     */
    private var foregroundEventsToRest = 0
    /**
     * 4 hours, that is 14,400,000 ms; a loaded ad older than this is destroyed and replaced.
     */
    private var timeUntilAdExpirationInMillis = 1000L * 60L * 60L * 4L
    //endregion

    //----------------------------------------------------------------
    // region timer

    // Both timers fire on Main, the thread of the lifecycle callbacks that share their flags.
    private val loadAdTimer = R89Timer(
        CoroutineManager.r89Scope,
        Dispatchers.Main,
        R89AppOpenInterstitialLoadAdTimer(this)
    )

    /**
     * Started only in onLoaded, and stopped by a load failure, dismissal, show failure, open and
     * hide.
     */
    private val expirationTimer = R89Timer(
        CoroutineManager.r89Scope,
        Dispatchers.Main,
        R89AppOpenInterstitialExpirationTimer(this)
    )
    //endregion

    //endregion

    //----------------------------------------------------------------
    // region R89AdObject requirements

    final override fun cacheConfigurationValues(adConfigObject: AdUnitConfigData) {
        setPbConfigId(adConfigObject.prebidConfigId)
        setGamUnitId(adConfigObject.gamUnitId)
        // Kept for loadAd, where these ad-unit values replace global custom key-values that have
        // the same key.
        adUnitCustomKeyValues = adConfigObject.adUnitCustomKeyValues

        //-------------------------------------------------------------------------
        // region Set Prebid configurations

        val r89PrebidMimeTypes = try {
            (adConfigObject.getData("prebidMimes") as List<String>).map { mimeStr ->
                R89PrebidMimes.entries.first { it.mimeStr == mimeStr }
            }
        } catch (e: Exception) {
            // Any failure drops the whole list and falls back to the five video defaults below.
            // That covers a missing key, a non-list value, or a single string with no matching
            // entry.
            R89LogUtil.w(TAG, e.toString())
            listOf(
                R89PrebidMimes.VideoMP4,
                R89PrebidMimes.Video3GPP,
                R89PrebidMimes.VideoHLS,
                R89PrebidMimes.VideoWebM,
                R89PrebidMimes.VideoMov,
            )
        }

        // valueOf needs the exact enum constant name; an unknown or missing name throws, and
        // Interstitial is used instead.
        val r89PrebidSignalPlacement = try {
            R89PrebidSignals.Placement.valueOf(
                adConfigObject.getData("prebidSignalPlacement") as String
            )
        } catch (e: Exception) {
            R89LogUtil.w(TAG, e.toString())
            R89PrebidSignals.Placement.Interstitial
        }

        // As with the MIME types, one unknown name discards every configured value and the seven
        // defaults are used.
        val r89PrebidSignalApi = try {
            (adConfigObject.getData("prebidSignalApi") as List<String>).map { apiStr ->
                R89PrebidSignals.Api.valueOf(apiStr)
            }
        } catch (e: Exception) {
            R89LogUtil.w(TAG, e.toString())
            listOf(
                R89PrebidSignals.Api.VPAID_1,
                R89PrebidSignals.Api.VPAID_2,
                R89PrebidSignals.Api.MRAID_1,
                R89PrebidSignals.Api.MRAID_2,
                R89PrebidSignals.Api.MRAID_3,
                R89PrebidSignals.Api.OMID_1,
                R89PrebidSignals.Api.ORMMA,
            )
        }

        // Numeric keys are read as Number, so both integer and floating values pass; toInt
        // truncates, so 2500.9 becomes 2500. A missing or non-numeric value gives 2000.
        val r89MaxBitrate = try {
            (adConfigObject.getData("prebidMaxBitrate") as Number).toInt()
        } catch (e: Exception) {
            R89LogUtil.w(TAG, e.toString())
            2000
        }

        // Same pattern as the maximum bitrate: any failure gives 300. The two duration reads that
        // follow fall back to 120 and 5.
        val r89MinBitrate = try {
            (adConfigObject.getData("prebidMinBitrate") as Number).toInt()
        } catch (e: Exception) {
            R89LogUtil.w(TAG, e.toString())
            300
        }

        val r89MaxDuration = try {
            (adConfigObject.getData("prebidMaxDuration") as Number).toInt()
        } catch (e: Exception) {
            R89LogUtil.w(TAG, e.toString())
            120
        }

        val r89MinDuration = try {
            (adConfigObject.getData("prebidMinDuration") as Number).toInt()
        } catch (e: Exception) {
            R89LogUtil.w(TAG, e.toString())
            5
        }

        // If any name fails to parse, two defaults replace the whole list: autoplay with sound off
        // and enter with sound off.
        val r89PrebidSignalPlaybackMethod = try {
            (adConfigObject.getData("prebidSignalPlaybackMethod") as List<String>).map { playbackMethodStr ->
                R89PrebidSignals.PlaybackMethod.valueOf(playbackMethodStr)
            }
        } catch (e: Exception) {
            R89LogUtil.w(TAG, e.toString())
            listOf(
                R89PrebidSignals.PlaybackMethod.AutoPlaySoundOff,
                R89PrebidSignals.PlaybackMethod.EnterSoundOff,
            )
        }

        // On any parse failure, six VAST defaults replace the list: the plain and wrapper forms of
        // versions 2.0, 3.0 and 4.0.
        val r89PrebidSignalProtocols = try {
            (adConfigObject.getData("prebidSignalProtocols") as List<String>).map { protocolStr ->
                R89PrebidSignals.Protocols.valueOf(protocolStr)
            }
        } catch (e: Exception) {
            R89LogUtil.w(TAG, e.toString())
            listOf(
                R89PrebidSignals.Protocols.VAST_2_0,
                R89PrebidSignals.Protocols.VAST_2_0_Wrapper,
                R89PrebidSignals.Protocols.VAST_3_0,
                R89PrebidSignals.Protocols.VAST_3_0_Wrapper,
                R89PrebidSignals.Protocols.VAST_4_0,
                R89PrebidSignals.Protocols.VAST_4_0_Wrapper,
            )
        }

        // The config gives the position as an integer code, matched against each entry's value. If
        // nothing matches, first throws and the result is UNDEFINED.
        val r89PrebidAdPosition = try {
            val intValue = (adConfigObject.getData("prebidAdPosition") as Number).toInt()
            R89PrebidAdPosition.entries.first { it.value == intValue }
        } catch (e: Exception) {
            R89LogUtil.w(TAG, e.toString())
            R89PrebidAdPosition.UNDEFINED
        }

        // A missing key or any non-Boolean value counts as false.
        val prebidGPIDWithUniqueID = try {
            adConfigObject.getData("prebidGPIDWithUniqueID") as Boolean
        } catch (e: Exception) {
            R89LogUtil.w(TAG, e.toString())
            false
        }
        // With the flag on, the GPID is the ad-server unit id, a hash sign, then the base ad id;
        // for example, unit "u" and id "7" give "u#7". With the flag off, it is the unit id alone.
        val prebidGPID = if (prebidGPIDWithUniqueID) {
            "${adConfigObject.gamUnitId}#${getBaseR89AdID()}"
        } else {
            adConfigObject.gamUnitId
        }
        // Rebuilt on every call, so a new config fully replaces the previous Prebid settings.
        this.prebidConfiguration = AppOpenInterstitialPrebidConfiguration(
            pbConfigId = adConfigObject.prebidConfigId,
            r89PrebidMimeTypes = r89PrebidMimeTypes,
            r89PrebidSignalPlacement = r89PrebidSignalPlacement,
            r89PrebidSignalApi = r89PrebidSignalApi,
            r89MaxBitrate = r89MaxBitrate,
            r89MinBitrate = r89MinBitrate,
            r89MaxDuration = r89MaxDuration,
            r89MinDuration = r89MinDuration,
            r89PrebidSignalPlaybackMethod = r89PrebidSignalPlaybackMethod,
            r89PrebidSignalProtocols = r89PrebidSignalProtocols,
            r89PrebidAdPosition = r89PrebidAdPosition,
            prebidGPID = prebidGPID
        )
        //endregion

        //-------------------------------------------------------------------------
        // region Set Amazon configurations

        this.amazonSlotId = try {
            (adConfigObject.getData("amazonSlotId") as String?)
        } catch (e: Exception) {
            // A null value passes the nullable cast as null. Any exception, such as a non-string
            // value, lands here and also yields null.
            R89LogUtil.w(TAG, e.toString())
            null
        }
        //endregion

        //-------------------------------------------------------------------------
        // region Set AdManager configurations

        val gamPublisherProvidedSignals = try {
            adConfigObject.getData("gamPublisherProvidedSignals") as Map<String, List<Int>>
        } catch (e: Exception) {
            // A missing or non-map value leaves the request without publisher-provided signals.
            R89LogUtil.w(TAG, e.toString())
            mapOf()
        }

        val gamContentUrl = try {
            (adConfigObject.getData("gamContentUrl") as String?)
        } catch (e: Exception) {
            R89LogUtil.w(TAG, e.toString())
            null
        }

        val gamNeighboringContentUrls = try {
            (adConfigObject.getData("gamNeighboringContentUrls") as List<String>)
        } catch (e: Exception) {
            R89LogUtil.w(TAG, e.toString())
            // A missing or non-list value gives no neighboring content URLs.
            listOf()
        }

        // Unlike the Prebid values, these scheduling settings fall back to the field's current
        // value. A later config without the key therefore keeps what an earlier config set, or
        // else the initial default.
        this.maxRetriesIfFailsToLoad = try {
            (adConfigObject.getData("maxRetriesIfFailsToLoad") as Number).toInt()
        } catch (e: Exception) {
            R89LogUtil.w(TAG, e.toString())
            maxRetriesIfFailsToLoad
        }

        this.retryShortIntervalInMillis = try {
            (adConfigObject.getData("retryShortIntervalInMillis") as Number).toLong()
        } catch (e: Exception) {
            R89LogUtil.w(TAG, e.toString())
            retryShortIntervalInMillis
        }

        this.retryLongIntervalInMillis = try {
            (adConfigObject.getData("retryLongIntervalInMillis") as Number).toLong()
        } catch (e: Exception) {
            R89LogUtil.w(TAG, e.toString())
            retryLongIntervalInMillis
        }

        // Compared with currentForegroundEvents using >=, so a value of 1 allows a show on every
        // counted foreground once no guard stops it.
        this.foregroundEventsToShow = try {
            (adConfigObject.getData("foregroundEventsToShow") as Number).toInt()
        } catch (e: Exception) {
            R89LogUtil.w(TAG, e.toString())
            foregroundEventsToShow
        }

        this.foregroundEventsToRest = try {
            (adConfigObject.getData("foregroundEventsToRest") as Number).toInt()
        } catch (e: Exception) {
            R89LogUtil.w(TAG, e.toString())
            foregroundEventsToRest
        }

        this.timeUntilAdExpirationInMillis = try {
            (adConfigObject.getData("timeUntilAdExpirationInMillis") as Number).toLong()
        } catch (e: Exception) {
            R89LogUtil.w(TAG, e.toString())
            timeUntilAdExpirationInMillis
        }
        //endregion

        //-------------------------------------------------------------------------
        // region Set AdMob configurations

        val adMobUnitId = try {
            (adConfigObject.getData("adMobUnitId") as String?)
        } catch (e: Exception) {
            // A null or failed AdMob unit leaves only the AdManager unit, and
            // configureAdUnitSelector then clears any selector.
            R89LogUtil.w(TAG, e.toString())
            null
        }
        //endregion

        //-------------------------------------------------------------------------
        // region Set Ad Unit revenue optimization configurations

        val adManagerUnitSelectionProbability = try {
            (adConfigObject.getData("adManagerUnitSelectionProbability") as Double?)
        } catch (e: Exception) {
            // The probabilities must arrive as Double; any other type fails the cast and counts as
            // not set. That sends configureAdUnitSelector to its UCB branch.
            R89LogUtil.w(TAG, e.toString())
            null
        }

        val adMobUnitSelectionProbability = try {
            (adConfigObject.getData("adMobUnitSelectionProbability") as Double?)
        } catch (e: Exception) {
            R89LogUtil.w(TAG, e.toString())
            null
        }

        // Only an Int passes this cast; null or any failure leaves the version unset, and
        // configureAdUnitSelector then uses 1.
        val adUnitRevenueCacheVersion = try {
            (adConfigObject.getData("adUnitRevenueCacheVersion") as Int?)
        } catch (e: Exception) {
            R89LogUtil.w(TAG, e.toString())
            null
        }

        // The AdManager unit is the ad-server unit id, so isAdManagerUnitId compares against
        // gamUnitId.
        val adConfiguration = AppOpenInterstitialAdConfiguration(
            adManagerUnitId = adConfigObject.gamUnitId,
            adManagerUnitSelectionProbability = adManagerUnitSelectionProbability,
            adMobUnitId = adMobUnitId,
            adMobUnitSelectionProbability = adMobUnitSelectionProbability,
            adUnitRevenueCacheVersion = adUnitRevenueCacheVersion,
            publisherProvidedSignals = gamPublisherProvidedSignals,
            gamContentUrl = gamContentUrl,
            gamNeighboringContentUrls = gamNeighboringContentUrls
        )
        // The selector is built from the same new object that is stored next, so the two always
        // describe the same config.
        configureAdUnitSelector(adConfigObject.r89configId, adConfiguration)
        this.adConfiguration = adConfiguration
        //endregion
    }

    /**
     * Chooses how loadAd picks a unit. With no AdMob unit there is no selector. When both
     * probabilities are set, a fixed-probability selector is used; otherwise the UCB selector from
     * the factory is used.
     */
    private fun configureAdUnitSelector(r89ConfigId: String, adConfiguration: AppOpenInterstitialAdConfiguration) {
        val adManagerUnitId = adConfiguration.adManagerUnitId
        val adMobUnitId = adConfiguration.adMobUnitId
        if (adMobUnitId == null) {
            R89LogUtil.v(TAG, "No Ad unit selector is configured. Only AdManager unit is provided")
            // A selector from an earlier config would still pick its AdMob unit.
            this.adUnitSelector = null
            return
        }

        val adManagerUnitSelectionProbability = adConfiguration.adManagerUnitSelectionProbability
        val adMobUnitSelectionProbability = adConfiguration.adMobUnitSelectionProbability
        // Both probabilities are required. With, say, 0.7 for AdManager and 0.3 for AdMob, each
        // unit is added and then given its weight; if only one is set, the UCB branch runs.
        if (adManagerUnitSelectionProbability != null && adMobUnitSelectionProbability != null) {
            this.adUnitSelector = optionSelectorFactory.createProbabilityOptionSelector()
            this.adUnitSelector?.add(adManagerUnitId)
            this.adUnitSelector?.update(adManagerUnitId, adManagerUnitSelectionProbability)
            this.adUnitSelector?.add(adMobUnitId)
            this.adUnitSelector?.update(adMobUnitId, adMobUnitSelectionProbability)
            R89LogUtil.i(
                TAG,
                "Ad unit probability selector is configured with AdManager($adManagerUnitSelectionProbability) and AdMob($adMobUnitSelectionProbability)."
            )
        } else {
            // The state is keyed by the config id and a cache version that defaults to 1. Both
            // units are added with no weights, and onPaidEvent later passes revenue to update.
            this.adUnitSelector = optionSelectorFactory.createUCBOneOptionSelector(
                r89ConfigId,
                adConfiguration.adUnitRevenueCacheVersion ?: 1
            )
            this.adUnitSelector?.add(adManagerUnitId)
            this.adUnitSelector?.add(adMobUnitId)
            R89LogUtil.i(
                TAG,
                "Ad unit UCP-1 MAB selector is configured with cache version ${adConfiguration.adUnitRevenueCacheVersion}."
            )
        }
    }

    final override fun domainConfigureAd(adConfigObject: AdUnitConfigData) {
        // none
    }

    /**
     * isEnabled is set before subscribing and loading because the internal listener drops load
     * results while disabled. The wrapper argument is not used.
     */
    final override fun show(newWrapper: Any?) {
        this.isEnabled = true
        R89LogUtil.v(TAG, "App Open Ad will be enabled.")
        this.appLifecycleTracker.subscribe(this.appLifecycleEventCallbacks)
        reloadAd()
    }

    /**
     * Counters return to 0, not to the initial 1 of currentForegroundEvents, so after a later show
     * the threshold counts from zero.
     */
    final override fun hide() {
        this.isEnabled = false
        R89LogUtil.v(TAG, "App Open Ad will be disabled.")
        this.currentFailedToLoadCount = 0
        this.currentForegroundEvents = 0
        this.currentForegroundEventsRested = 0
        this.hasBeenShown = false
        this.appLifecycleTracker.unsubscribe(this.appLifecycleEventCallbacks)
        this.expirationTimer.stop()
        this.loadAdTimer.stop()
        this.osDestroy()
        R89LogUtil.v(TAG, "App Open Ad was disabled successfully.")
    }

    final override fun invalidate() {
        // none
    }

    final override fun destroy() {
        // none
    }
    //endregion

    //----------------------------------------------------------------
    // region Expiration Timer Actions

    private fun reStartExpirationTimer() {
        // A running timer is stopped first, so each successful load starts a fresh full countdown.
        if (this.expirationTimer.isRunning()) {
            R89LogUtil.v(TAG, "Expiration timer is currently running. Stopping it before restarting.")
            this.expirationTimer.stop()
        }
        R89LogUtil.v(TAG, "Starting the expiration timer with a delay of ${this.timeUntilAdExpirationInMillis} milliseconds.")
        this.expirationTimer.startInMillis(this.timeUntilAdExpirationInMillis)
    }

    private fun stopExpirationTimer() {
        R89LogUtil.v(TAG, "Stopping the expiration timer.")
        this.expirationTimer.stop()
    }

    /**
     * Destroys the expired ad and reloads immediately. The foreground and background expiry checks
     * differ: they go through runOrScheduleAdLoad and wait for the timer.
     */
    internal fun onExpirationTimerFinish() {
        R89LogUtil.v(TAG, "Expiration timer finished. Triggering App Open Ad destruction and reloading process.")
        osDestroy()
        R89LogUtil.v(TAG, "Expired App Open Ad was successfully destroyed.")
        reloadAd()
    }

    /**
     * Compares the time since the last load with the limit. With the 4-hour default, 14,400,001 ms
     * gives true and exactly 14,400,000 gives false; if no load has happened yet, the result is
     * false.
     */
    private fun isTimeUntilAdExpirationInMillisElapsed(): Boolean {
        val loadTime = this.loadTime
        if (loadTime == null) {
            return false
        }
        val now = this.dateFactory.now()
        val dateDifference = now.toEpochMilliseconds() - loadTime.toEpochMilliseconds()
        return dateDifference > this.timeUntilAdExpirationInMillis
    }
    //endregion

    //----------------------------------------------------------------
    // region Retry Timer Actions

    private fun runOrScheduleAdLoad() {
        // Picks the retry delay from the failure count and starts the load timer only when it is
        // idle; a running timer keeps its existing delay. With the default of 2 retries, the first
        // failure waits 30 s and the second and later failures wait 2 minutes.
        R89LogUtil.v(TAG, "Checking App Open Ad load conditions. Current failed load count: $currentFailedToLoadCount, Max retries: $maxRetriesIfFailsToLoad.")
        val retryIntervalInMillis = if (currentFailedToLoadCount < maxRetriesIfFailsToLoad) {
            R89LogUtil.v(TAG, "App Open Ad load failure not reached max retry (<$maxRetriesIfFailsToLoad). Scheduling next App Open Ad load attempt after a delay ($retryShortIntervalInMillis ms).")
            retryShortIntervalInMillis
        } else {
            R89LogUtil.v(TAG, "App Open Ad load failure max retries reached (>=$maxRetriesIfFailsToLoad). Scheduling next App Open Ad load attempt after a delay ($retryLongIntervalInMillis ms).")
            retryLongIntervalInMillis
        }

        if (!this.loadAdTimer.isRunning()) {
            R89LogUtil.v(TAG, "Scheduled App Open Ad load timer for next retry ($retryIntervalInMillis ms).")
            loadAdTimer.startInMillis(retryIntervalInMillis)
        } else {
            R89LogUtil.v(TAG, "App Open Ad load timer is already running, no new timer started.")
        }
    }

    /**
     * Goes through reloadAd, so the load-cycle flags are reset the same way as for the first load.
     */
    internal fun onLoadAdTimerFinish() {
        R89LogUtil.v(TAG, "Load App Open Ad timer finished. Triggering App Open Ad reloading process.")
        reloadAd()
    }

    /**
     * Marks a load cycle as in flight, lets the subclass configure itself, then starts the
     * request. Configuration must already be cached.
     */
    private fun reloadAd() {
        R89LogUtil.d(TAG, "App Open Ad started to reload.")
        loading = true
        finishLoadingCycle = false
        configure(this.adConfiguration!!)
        loadAd()
    }
    //endregion

    //----------------------------------------------------------------
    // region OpenSDK multi-thread request management

    private fun loadAd() {
        // Uses the selector's pick when there is one, and otherwise the AdManager unit.
        val adUnitId = adUnitSelector?.select() ?: adConfiguration?.adManagerUnitId ?: return
        // The IDFA, Amazon and Prebid lookups all start as async tasks on IO before any of them is
        // awaited, so they run concurrently.
        CoroutineManager.r89Scope.launch(Dispatchers.IO) {
            val idfaInfo = async {
                R89AppOpenInterstitialIdfaInfoLoader(this@R89AppOpenInterstitial)()
            }
            val amazonDemandKeyValues = if (amazonSlotId != null) {
                async {
                    R89AppOpenInterstitialAmazonDemandKeyValues(this@R89AppOpenInterstitial)()
                }
            } else {
                async {
                    R89AppOpenInterstitialEmptyAmazonDemandKeyValues()()
                }
            }
            val prebidDemandKeyValues = async {
                R89AppOpenInterstitialPrebidDemandKeyValuesLoader(this@R89AppOpenInterstitial)()
            }

            // Runtime keys are written before the merge; the IDFA key waits for its lookup to
            // finish.
            if (R89SDKCommon.isDebug) setRunTimeKeyValue("r89_test_kv", R89SDKCommon.isDebug.toString())
            setRunTimeKeyValue("r89_idfa", idfaInfo.await().idfa)
            setRunTimeKeyValue("r89_session_id", R89SDKCommon.currentSessionId)

            // With Kotlin map plus, the right-hand map wins on duplicate keys, so a Prebid key
            // replaces an Amazon key of the same name.
            val demandKeyValues = amazonDemandKeyValues.await() + prebidDemandKeyValues.await()
            // Precedence from lowest to highest is runtime, global custom, ad-unit custom, then
            // demand; for example, a demand key equal to a custom key replaces the custom value.
            val keyValuesToAdd = runTimeKeyValues +
                ConfigBuilder.globalCustomKeyValues +
                adUnitCustomKeyValues +
                demandKeyValues

            // The load action is started back on Main, the same thread as the callbacks that
            // change the loading and showing flags.
            withContext(Dispatchers.Main) {
                R89AppOpenInterstitialLoadAdAction(this@R89AppOpenInterstitial, adUnitId, keyValuesToAdd)()
            }
        }
    }

    private fun setRunTimeKeyValue(key: String, value: String){
        this.runTimeKeyValues[key] = value
    }
    //endregion

    //----------------------------------------------------------------
    // region Listeners

    private fun createAppLifecycleEventsCallbacks(): AppLifecycleEventsCallBacks {
        // The foreground handler counts first, then applies its guards in a fixed order: already
        // showing, load in flight, reload scheduled, expired. Only when none of them applies does
        // it test the show and rest thresholds.
        return object : AppLifecycleEventsCallBacks() {
            override fun appForeground(event: AppLifecycleEvent) {
                super.appForeground(event)
                // Counted before the guards, so foregrounds that happen while loading or showing
                // still move toward the threshold.
                currentForegroundEvents += 1
                R89LogUtil.v(TAG, "App moved to foreground. Current count: $currentForegroundEvents, Rest count: $foregroundEventsToRest, Show on: $foregroundEventsToShow")

                if (isShowing) {
                    R89LogUtil.v(TAG, "App Open Ad is already showing.")
                    return
                }

                val isLoading = loading && !finishLoadingCycle
                if (isLoading) {
                    R89LogUtil.v(TAG, "App Open Ad not loaded yet.")
                    return
                }

                val isScheduledToLoad = loadAdTimer.isRunning()
                if (isScheduledToLoad) {
                    R89LogUtil.v(TAG, "App Open Ad not loaded yet, but was scheduled for reload.")
                    return
                }

                // An expired ad is destroyed and a reload is scheduled rather than started. After
                // a successful load the failure count is 0, so this waits the short interval, 30 s
                // by default.
                val isTimeUntilAdExpirationInMillisElapsed = isTimeUntilAdExpirationInMillisElapsed()
                if (isTimeUntilAdExpirationInMillisElapsed) {
                    R89LogUtil.v(TAG, "App Open Ad will be reloaded due to expiration.")
                    osDestroy()
                    R89LogUtil.v(TAG, "App Open Ad destroyed.")
                    runOrScheduleAdLoad()
                    return
                }

                if (currentForegroundEvents >= foregroundEventsToShow) {
                    R89LogUtil.v(TAG, "App Open Ad will try to show — current foreground events count: $currentForegroundEvents, meets the required show threshold: (>=$foregroundEventsToShow).")

                    // After the first open, each eligible foreground is skipped until
                    // foregroundEventsToRest skips have happened, and each skip resets the count.
                    // For example, with show 1 and rest 2, the first two eligible foregrounds
                    // after an open are skipped and the third shows.
                    if (hasBeenShown && currentForegroundEventsRested < foregroundEventsToRest) {
                        currentForegroundEventsRested += 1
                        currentForegroundEvents = 0
                        R89LogUtil.v(TAG, "App Open Ad show is skipped, required rest threshold not yet reached (<$foregroundEventsToRest): currently skipped: $currentForegroundEventsRested,total will skip: $foregroundEventsToRest.")
                        return
                    }
                    // Set before osShow, so a foreground that arrives before the open callback
                    // returns early; the error callback clears the flag again.
                    isShowing = true
                    osShow { error ->
                        isShowing = false
                        R89LogUtil.e(TAG, error)
                    }
                } else {
                    R89LogUtil.v(TAG, "App Open Ad will not be shown — current foreground events count: $currentForegroundEvents, required show threshold not yet reached: (<$foregroundEventsToShow).")
                }
            }

            /**
             * Uses the same guards as the foreground handler but never shows; it only replaces an
             * ad that it finds expired.
             */
            override fun appBackground(event: AppLifecycleEvent) {
                super.appBackground(event)
                R89LogUtil.v(TAG, "App moved to background. Checking for App Open Ad expiration state.")

                if (isShowing) {
                    R89LogUtil.v(TAG, "App Open Ad is showing.")
                    return
                }

                val isLoading = loading && !finishLoadingCycle
                if (isLoading) {
                    R89LogUtil.v(TAG, "App Open Ad not loaded yet.")
                    return
                }

                val isScheduledToLoad = loadAdTimer.isRunning()
                if (isScheduledToLoad) {
                    R89LogUtil.v(TAG, "App Open Ad not loaded yet, but was scheduled for reload.")
                    return
                }

                val isTimeUntilAdExpirationInMillisElapsed = isTimeUntilAdExpirationInMillisElapsed()
                if (isTimeUntilAdExpirationInMillisElapsed) {
                    R89LogUtil.v(TAG, "App Open Ad will be reloaded due to expiration.")
                    osDestroy()
                    R89LogUtil.v(TAG, "App Open Ad destroyed.")
                    runOrScheduleAdLoad()
                } else {
                    R89LogUtil.v(TAG, "App Open Ad is still valid and has not expired.")
                }
            }
        }
    }

    /**
     * Dismissal, show failure, impression, click and open are always forwarded to the publisher
     * listener; only their reload or retry steps depend on isEnabled.
     */
    private fun createInternalEventListener(): AppOpenInterstitialEventListenerInternal {
        return object : AppOpenInterstitialEventListenerInternal {
            override fun onLoaded() {
                if (!isEnabled) return
                R89LogUtil.d(TAG, "onAdLoaded")

                // The load time anchors the expiry check, and the failure count resets so the next
                // failure starts at the short retry interval.
                loadTime = dateFactory.now()
                loading = false
                finishLoadingCycle = true
                currentFailedToLoadCount = 0

                reStartExpirationTimer()

                // The counter is raised on each successful load. A refused increase is only
                // logged, and the ad is still reported as loaded.
                if (!frequencyCap.tryIncreaseCounter())
                    R89LogUtil.e(TAG, "Frequency Cap reached, SHOULD NOT have loaded")

                publisherEventListener?.onLoaded()
            }

            override fun onFailedToLoad(error: R89LoadError) {
                if (!isEnabled) return
                R89LogUtil.e(TAG, "onAdFailedToLoad with error: $error")
                loading = false
                finishLoadingCycle = true
                // Counted before scheduling, so runOrScheduleAdLoad already includes this failure
                // when it chooses the interval.
                currentFailedToLoadCount += 1

                stopExpirationTimer()
                runOrScheduleAdLoad()
                publisherEventListener?.onFailedToLoad(error)
            }

            override fun onAdDismissedFullScreenContent() {
                R89LogUtil.d(TAG, "onAdDismissedFullScreenContent")
                isShowing = false

                publisherEventListener?.onAdDismissedFullScreenContent()

                if (isEnabled) {
                    // Dismissal restarts the foreground count from 0 and reloads right away, with
                    // no retry delay.
                    currentForegroundEvents = 0
                    stopExpirationTimer()
                    reloadAd()
                }
            }

            override fun onAdFailedToShowFullScreen(errorMsg: String) {
                R89LogUtil.d(TAG, "onAdFailedToShowFullScreenContent error: $errorMsg")
                isShowing = false

                publisherEventListener?.onAdFailedToShowFullScreen(errorMsg)

                if (isEnabled) {
                    // A show failure goes through the retry timer instead of reloading
                    // immediately.
                    stopExpirationTimer()
                    runOrScheduleAdLoad()
                }
            }

            override fun onImpression() {
                R89LogUtil.d(TAG, "onAdImpression")
                isShowing = true
                setHasBeenImpressed(true)
                publisherEventListener?.onImpression()
            }

            override fun onClick() {
                R89LogUtil.d(TAG, "onAdClicked")
                publisherEventListener?.onClick()
            }

            override fun onOpen() {
                R89LogUtil.d(TAG, "onAdShowedFullScreenContent")
                // Opening resets the rest count, so rest skipping restarts after every show. It
                // also stops expiry, since a shown ad is no longer waiting.
                isShowing = true
                hasBeenShown = true
                currentForegroundEventsRested = 0
                stopExpirationTimer()
                publisherEventListener?.onOpen()
            }
        }
    }

    /**
     * Passes the revenue value of each paid event to the selector's update for the unit that
     * earned it; nothing happens when there is no selector.
     */
    private fun createInternalPaidEventListener(): OnPaidEventListener {
        return object : OnPaidEventListener() {
            override fun onPaidEvent(
                adUnitId: String?,
                value: Double,
                precisionType: Int,
                currencyCode: String
            ) {
                val lastRequestedAdUnitId = adUnitId ?: run {
                    R89LogUtil.v(
                        TAG, "Ad revenue can not be recorded, last requested Ad unit is null."
                    )
                    return
                }
                // As the log text states, 0 marks unknown precision; such values are not passed to
                // the selector.
                if (precisionType == 0) {
                    R89LogUtil.v(TAG, "Ad revenue is not recorded, precision is unknown.")
                    return
                }
                adUnitSelector?.update(lastRequestedAdUnitId, value)
            }
        }
    }
    //endregion

    //----------------------------------------------------------------
    // region OS code

    protected fun isAdManagerUnitId(adUnitId: String): Boolean {
        // Lets subclasses tell which network a selected unit belongs to. Both checks return false
        // before any configuration is cached.
        return this.adConfiguration?.adManagerUnitId == adUnitId
    }

    protected fun isAdMobUnitId(adUnitId: String): Boolean {
        return this.adConfiguration?.adMobUnitId == adUnitId
    }

    /**
     * Called at the start of every reload with the current configuration, before the request is
     * made.
     */
    protected abstract fun configure(adConfig: AppOpenInterstitialAdConfiguration)

    internal abstract suspend fun getAmazonDemand(tag: String, amazonSlotId: String): Map<String, String>
    internal abstract suspend fun getPrebidDemand(tag: String, prebidConfig: AppOpenInterstitialPrebidConfiguration): Map<String, String>

    /**
     * Separate from the private no-argument loadAd: this overload takes the chosen unit and the
     * merged key-values.
     */
    internal abstract fun loadAd(tag: String, adUnitId: String, keyValuesToAdd: Map<String, String>)
    /**
     * Implementations report show errors through onError, which clears isShowing and logs the
     * message.
     */
    protected abstract fun osShow(onError: (error: String) -> Unit)
    /**
     * Called on hide, when the expiration timer fires, and when a foreground or background check
     * finds the ad expired.
     */
    protected abstract fun osDestroy()
    //endregion

    //----------------------------------------------------------------
    // region Configuration classes

    data class AppOpenInterstitialAdConfiguration(
        val adManagerUnitId: String,
        val adManagerUnitSelectionProbability: Double?,
        val adMobUnitId: String?,
        val adMobUnitSelectionProbability: Double?,
        val adUnitRevenueCacheVersion: Int?,
        val publisherProvidedSignals: Map<String, List<Int>>,
        val gamContentUrl: String?,
        val gamNeighboringContentUrls: List<String>,
    )

    /**
     * Built on each cacheConfigurationValues call from the parsed values or their defaults;
     * prebidGPID may carry the appended base ad id.
     */
    data class AppOpenInterstitialPrebidConfiguration(
        val pbConfigId: String,
        val r89PrebidMimeTypes: List<R89PrebidMimes>,
        val r89PrebidSignalPlacement: R89PrebidSignals.Placement,
        val r89PrebidSignalApi: List<R89PrebidSignals.Api>,
        val r89MaxBitrate: Int,
        val r89MinBitrate: Int,
        val r89MaxDuration: Int,
        val r89MinDuration: Int,
        val r89PrebidSignalPlaybackMethod: List<R89PrebidSignals.PlaybackMethod>,
        val r89PrebidSignalProtocols: List<R89PrebidSignals.Protocols>,
        val r89PrebidAdPosition: R89PrebidAdPosition,
        val prebidGPID: String
    )
    //endregion
}
