/*
 * Turns one ad-unit config into Prebid video signals, a Google ad configuration and an optional
 * ad-unit selector, then requests a rewarded full-screen ad and relays platform callbacks to the
 * publisher. cacheConfigurationValues must run before domainConfigureAd, because both
 * domainConfigureAd and the load coroutine assert their configurations with !!. A load picks a
 * unit and fetches IDFA and Prebid demand in parallel on the IO dispatcher. It merges them with
 * runtime, global and ad-unit key-values and calls the abstract loadAd on Main, with no Amazon
 * step. The internal event listener counts the frequency cap on load, hands rewards to both the
 * publisher and rewardReceived, and runs afterInterstitial after dismissal or a failed show.
 */
package com.calletra.sharedcore.domain_layer.adFormats.formats_impl.rewarded_interstitial

import com.calletra.sharedcore.R89SDKCommon
import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.unit_config.AdUnitConfigScheme
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.R89AdObject
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.banner.readData
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.banner_outstream.R89PrebidMimes
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.banner_outstream.R89PrebidSignals
import com.calletra.sharedcore.domain_layer.adFormats.formats_utils.R89LoadError
import com.calletra.sharedcore.domain_layer.adFormats.formats_utils.R89PrebidAdPosition
import com.calletra.sharedcore.domain_layer.adFormats.formats_utils.formatsBasesEvents.OnPaidEventListener
import com.calletra.sharedcore.domain_layer.analytics.session_id.IDFAFactory
import com.calletra.sharedcore.domain_layer.config.ConfigBuilder
import com.calletra.sharedcore.domain_layer.frequency_cap.IFrequencyCap
import com.calletra.sharedcore.domain_layer.internalToolBox.CoroutineManager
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
 * Base for a full-screen rewarded ad that starts loading once configured and is displayed on
 * show(). Platform subclasses supply the Prebid demand, load, show and destroy steps. The reward
 * reaches [rewardReceived]; after the ad is dismissed, or fails to show, [afterInterstitial] runs.
 */
@Suppress("UNCHECKED_CAST")
abstract class R89RewardedInterstitial(
    private val frequencyCap: IFrequencyCap,
    private val idfaFactory: IDFAFactory,
    private val optionSelectorFactory: OptionSelectorFactory,
) : R89AdObject() {

    /**
     * Rejects a config when unitId or configId is null or blank; whitespace-only counts as blank.
     */
    companion object : FormatConfigValidator {
        /**
         * Serves as the log tag and as the tag passed to readData and to getPrebidDemand, so this
         * format's messages share one prefix.
         */
        protected const val TAG = "R89RewardedInterstitial"

        /**
         * Returns true to reject the config. Either field alone is enough: unitId "abc" with
         * configId "  " gives false || true, so the config is rejected.
         */
        override fun isInValidConfig(
            adUnitConfigData: AdUnitConfigScheme,
            serializationLibrary: SerializationLibrary,
        ): Boolean =
            adUnitConfigData.unitId.isNullOrBlank() || adUnitConfigData.configId.isNullOrBlank()

        /**
         * Recomputes the same two checks independently of isInValidConfig and prints each value
         * beside its flag. For example, unitId null and configId "c1" yield "unitId: null is
         * invalid?: true configId: c1 is invalid?: false".
         */
        override fun getErrorMessage(
            adUnitConfigData: AdUnitConfigScheme,
            serializationLibrary: SerializationLibrary,
        ) =
            "Ad is invalid because: unitId: ${adUnitConfigData.unitId} is invalid?: ${adUnitConfigData.unitId.isNullOrBlank()} configId: ${adUnitConfigData.configId} is invalid?: ${adUnitConfigData.configId.isNullOrBlank()} "
    }

    //----------------------------------------------------------------
    // region Class properties

    private var adUnitSelector: IOptionSelector<String>? = null

    /**
     * Private, unlike the interstitial's field. Subclasses reach it through
     * getInternalEventListener. Its callbacks read publisherEventListener, rewardReceived and
     * afterInterstitial when they fire, so later assignments take effect.
     */
    private val internalEventListener: RewardedInterstitialEventListenerInternal = createInternalEventListener()
    /**
     * Private, and exposed to subclasses through getInternalPaidEventListener. Each recorded event
     * updates adUnitSelector.
     */
    private val internalPaidEventListener: OnPaidEventListener = createInternalPaidEventListener()

    /**
     * Every forward uses ?., so events that arrive before this is assigned reach no publisher
     * code.
     */
    internal var publisherEventListener: RewardedInterstitialEventListenerInternal? = null

    /**
     * Set by the factory; receives the reward the user earned.
     */
    internal var rewardReceived: ((RewardItem) -> Unit)? = null

    /**
     * Set by the factory; runs after the ad is dismissed or fails to show.
     */
    internal var afterInterstitial: (() -> Unit)? = null

    /**
     * Replaced on every config. In the merge it overrides runtime and global values but loses to
     * Prebid demand.
     */
    private var adUnitCustomKeyValues: Map<String, String> = mapOf()
    /**
     * Never cleared in the shown code, so entries persist across loads. r89_idfa and
     * r89_session_id are overwritten each time, and r89_test_kv stays once a debug load has added
     * it.
     */
    private val runTimeKeyValues: MutableMap<String, String> = mutableMapOf()
    /**
     * Private here and null until configured. The load coroutine asserts it with !! when it
     * requests Prebid demand.
     */
    private var prebidConfiguration: RewardedPrebidConfiguration? = null
    /**
     * Null until cacheConfigurationValues runs. While it is null, domainConfigureAd throws, loadAd
     * returns without requesting, and both unit-id checks return false.
     */
    private var adConfiguration: RewardedGoogleAdConfiguration? = null
    //endregion

    //----------------------------------------------------------------
    // region R89AdObject requirements

    final override fun cacheConfigurationValues(adConfigObject: AdUnitConfigData) {
        // The ids are stored on the base object before any optional key is parsed.
        setPbConfigId(adConfigObject.prebidConfigId)
        setGamUnitId(adConfigObject.gamUnitId)
        adUnitCustomKeyValues = adConfigObject.adUnitCustomKeyValues

        //-------------------------------------------------------------------------
        // region Set Prebid configurations

        val r89PrebidMimeTypes = adConfigObject.readData(
            TAG, "prebidMimes",
            listOf(
                R89PrebidMimes.VideoMP4,
                R89PrebidMimes.Video3GPP,
                R89PrebidMimes.VideoHLS,
                R89PrebidMimes.VideoWebM,
                R89PrebidMimes.VideoMov,
            )
        ) { value ->
            (value as List<String>).map { mimeStr -> R89PrebidMimes.entries.first { it.mimeStr == mimeStr } }
        }
        // valueOf needs the exact constant name, including case. An unknown name makes the
        // converter throw IllegalArgumentException.
        val r89PrebidSignalPlacement = adConfigObject.readData(
            TAG, "prebidSignalPlacement", R89PrebidSignals.Placement.Interstitial
        ) { R89PrebidSignals.Placement.valueOf(it as String) }
        // Read from its own key, separate from Placement, with the same Interstitial default.
        val r89PrebidSignalPlcmnt = adConfigObject.readData(
            TAG, "prebidSignalPlcmnt", R89PrebidSignals.Plcmnt.Interstitial
        ) { R89PrebidSignals.Plcmnt.valueOf(it as String) }
        // The converter builds the list only from the configured names, so a configured list
        // stands in for the seven defaults.
        val r89PrebidSignalApi = adConfigObject.readData(
            TAG, "prebidSignalApi",
            listOf(
                R89PrebidSignals.Api.VPAID_1,
                R89PrebidSignals.Api.VPAID_2,
                R89PrebidSignals.Api.MRAID_1,
                R89PrebidSignals.Api.MRAID_2,
                R89PrebidSignals.Api.MRAID_3,
                R89PrebidSignals.Api.OMID_1,
                R89PrebidSignals.Api.ORMMA,
            )
        ) { value -> (value as List<String>).map { R89PrebidSignals.Api.valueOf(it) } }
        // Accepts any Number and truncates it with toInt, so 2500.7 becomes 2500.
        val r89MaxBitrate = adConfigObject.readData(TAG, "prebidMaxBitrate", 2000) { (it as Number).toInt() }
        // Read independently of the maximum, so setting only one key keeps the other bound at its
        // default.
        val r89MinBitrate = adConfigObject.readData(TAG, "prebidMinBitrate", 300) { (it as Number).toInt() }
        // Like the bitrate pair, the duration bounds default to 120 and 5 and are read separately.
        val r89MaxDuration = adConfigObject.readData(TAG, "prebidMaxDuration", 120) { (it as Number).toInt() }
        val r89MinDuration = adConfigObject.readData(TAG, "prebidMinDuration", 5) { (it as Number).toInt() }
        // By default only the two sound-off playback methods are advertised.
        val r89PrebidSignalPlaybackMethod = adConfigObject.readData(
            TAG, "prebidSignalPlaybackMethod",
            listOf(
                R89PrebidSignals.PlaybackMethod.AutoPlaySoundOff,
                R89PrebidSignals.PlaybackMethod.EnterSoundOff,
            )
        ) { value -> (value as List<String>).map { R89PrebidSignals.PlaybackMethod.valueOf(it) } }
        // By default VAST 2.0, 3.0 and 4.0 are listed, each with its wrapper variant.
        val r89PrebidSignalProtocols = adConfigObject.readData(
            TAG, "prebidSignalProtocols",
            listOf(
                R89PrebidSignals.Protocols.VAST_2_0,
                R89PrebidSignals.Protocols.VAST_2_0_Wrapper,
                R89PrebidSignals.Protocols.VAST_3_0,
                R89PrebidSignals.Protocols.VAST_3_0_Wrapper,
                R89PrebidSignals.Protocols.VAST_4_0,
                R89PrebidSignals.Protocols.VAST_4_0_Wrapper,
            )
        ) { value -> (value as List<String>).map { R89PrebidSignals.Protocols.valueOf(it) } }
        // Matched by numeric value, not by name; an unmatched number falls back to UNDEFINED.
        val r89PrebidAdPosition = adConfigObject.readData(TAG, "prebidAdPosition", R89PrebidAdPosition.UNDEFINED) { value ->
            R89PrebidAdPosition.entries.first { it.value == (value as Number).toInt() }
        }
        // The value must be a Boolean. With it true, gamUnitId "/123/reward" and base id "abc"
        // give "/123/reward#abc".
        val prebidGPIDWithUniqueID = adConfigObject.readData(TAG, "prebidGPIDWithUniqueID", false) { it as Boolean }
        // With the flag set the GPID becomes "<gamUnitId>#<base ad id>"; otherwise it is the unit id.
        val prebidGPID = if (prebidGPIDWithUniqueID) {
            "${adConfigObject.gamUnitId}#${getBaseR89AdID()}"
        } else {
            // Without the flag, all instances of one unit share the same GPID.
            adConfigObject.gamUnitId
        }
        // The whole object is passed to getPrebidDemand on every load, so replacing it here
        // changes the next request's signals.
        this.prebidConfiguration = RewardedPrebidConfiguration(
            pbConfigId = adConfigObject.prebidConfigId,
            r89PrebidMimeTypes = r89PrebidMimeTypes,
            r89PrebidSignalPlacement = r89PrebidSignalPlacement,
            r89PrebidSignalPlcmnt = r89PrebidSignalPlcmnt,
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
        // region Set AdManager, AdMob and ad unit selection configurations

        val adConfiguration = RewardedGoogleAdConfiguration(
            adManagerUnitId = adConfigObject.gamUnitId,
            adManagerUnitSelectionProbability = adConfigObject.readData<Double?>(TAG, "adManagerUnitSelectionProbability", null) { it as Double },
            adMobUnitId = adConfigObject.readData<String?>(TAG, "adMobUnitId", null) { it as String },
            adMobUnitSelectionProbability = adConfigObject.readData<Double?>(TAG, "adMobUnitSelectionProbability", null) { it as Double },
            // Needs an Int; any other numeric type falls back to null, and the selector uses version 1.
            adUnitRevenueCacheVersion = adConfigObject.readData<Int?>(TAG, "adUnitRevenueCacheVersion", null) { it as Int },
            publisherProvidedSignals = adConfigObject.readData(TAG, "gamPublisherProvidedSignals", mapOf()) { it as Map<String, List<Int>> },
            gamContentUrl = adConfigObject.readData<String?>(TAG, "gamContentUrl", null) { it as String },
            gamNeighboringContentUrls = adConfigObject.readData(TAG, "gamNeighboringContentUrls", listOf()) { it as List<String> },
        )
        // Must finish before domainConfigureAd, since loadAd calls select() on the selector built
        // here.
        configureAdUnitSelector(adConfigObject.r89configId, adConfiguration)
        // Assigned after the selector is set up. domainConfigureAd's !! depends on this line
        // having run.
        this.adConfiguration = adConfiguration
        //endregion
    }

    /**
     * Chooses which ad unit each load requests. Without an AdMob unit no selector exists, every
     * load uses the AdManager unit, and paid events are not recorded.
     */
    private fun configureAdUnitSelector(r89ConfigId: String, adConfiguration: RewardedGoogleAdConfiguration) {
        val adManagerUnitId = adConfiguration.adManagerUnitId
        val adMobUnitId = adConfiguration.adMobUnitId
        // Without an AdMob unit there is only one choice, so any probabilities in the config are
        // ignored.
        if (adMobUnitId == null) {
            R89LogUtil.v(TAG, "No Ad unit selector is configured. Only AdManager unit is provided")
            // A selector from an earlier config would still pick its AdMob unit.
            adUnitSelector = null
            return
        }

        // Both values are nullable, and the branch below needs both to be present.
        val adManagerUnitSelectionProbability = adConfiguration.adManagerUnitSelectionProbability
        val adMobUnitSelectionProbability = adConfiguration.adMobUnitSelectionProbability
        // Fixed weights only when both probabilities are present; otherwise a revenue-learning
        // selector keyed by r89ConfigId.
        if (adManagerUnitSelectionProbability != null && adMobUnitSelectionProbability != null) {
            // Each unit is added and then given its fixed weight. For example, AdManager 0.6 and
            // AdMob 0.4 are stored as given.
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
            // Also taken when only one probability is present: AdMob 0.4 with AdManager null uses
            // this selector. A missing cache version becomes 1.
            this.adUnitSelector = optionSelectorFactory.createUCBOneOptionSelector(
                r89ConfigId,
                adConfiguration.adUnitRevenueCacheVersion ?: 1
            )
            // The units are added with no weights. Their values come only from paid-event updates.
            this.adUnitSelector?.add(adManagerUnitId)
            this.adUnitSelector?.add(adMobUnitId)
            // The log shows the raw field, which prints "null" when the default version 1 was
            // used.
            R89LogUtil.i(
                TAG,
                "Ad unit UCP-1 MAB selector is configured with cache version ${adConfiguration.adUnitRevenueCacheVersion}."
            )
        }
    }

    /**
     * Starts the load; the ad is displayed by a later show().
     */
    final override fun domainConfigureAd(adConfigObject: AdUnitConfigData) {
        // configure runs synchronously before loadAd starts its coroutine, so platform setup
        // always comes before the request.
        configure(this.adConfiguration!!)
        // Returns at once, and the request happens later on Main.
        loadAd()
    }

    /**
     * A failure to show reaches the listener like a platform show failure, so afterInterstitial
     * still runs.
     */
    final override fun show(newWrapper: Any?) {
        R89LogUtil.v(TAG, "Rewarded ad will be shown.")
        // Only the failure path is wired here. A success arrives through the platform callbacks
        // that subclasses forward to the internal listener.
        osShow { error ->
            internalEventListener.onAdFailedToShowFullScreen(error)
        }
    }

    /**
     * Empty: hiding has no effect for this format.
     */
    final override fun hide() {
        // none
    }

    /**
     * Empty: invalidating has no effect for this format.
     */
    final override fun invalidate() {
        // none
    }

    /**
     * Delegates only to the platform. The listeners, callbacks and selector are kept.
     */
    final override fun destroy() {
        osDestroy()
    }
    //endregion

    //----------------------------------------------------------------
    // region OpenSDK multi-thread request management

    private fun loadAd() {
        // The selector's pick wins; without a selector the AdManager unit is used.
        val adUnitId = adUnitSelector?.select() ?: adConfiguration?.adManagerUnitId ?: return
        // Prebid demand and IDFA are fetched concurrently off the main thread; the platform
        // request is then made on Main. This format has no Amazon demand.
        CoroutineManager.r89Scope.launch(Dispatchers.IO) {
            // Calls the factory directly, whereas the interstitial goes through a loader class.
            val idfaInfo = async { idfaFactory.getIDFAInfo() }
            // Calls the subclass's suspend getPrebidDemand directly. Its !! relies on
            // cacheConfigurationValues having run before domainConfigureAd.
            val prebidDemandKeyValues = async { getPrebidDemand(TAG, prebidConfiguration!!) }

            // The value is "true", because it is only written when isDebug is set.
            if (R89SDKCommon.isDebug) setRunTimeKeyValue("r89_test_kv", R89SDKCommon.isDebug.toString())
            // Awaits the IDFA while Prebid demand keeps running.
            setRunTimeKeyValue("r89_idfa", idfaInfo.await().idfa)
            // Read at each load, so a new session shows up in the next request.
            setRunTimeKeyValue("r89_session_id", R89SDKCommon.currentSessionId)

            // The only demand source, so this map alone sits at the top of the merge.
            val demandKeyValues = prebidDemandKeyValues.await()
            // On duplicate keys the later map wins: demand overrides ad-unit custom values, which
            // override global values, which override runtime values.
            val keyValuesToAdd = runTimeKeyValues +
                ConfigBuilder.globalCustomKeyValues +
                adUnitCustomKeyValues +
                demandKeyValues

            // Switches to Main and calls the subclass's three-argument loadAd directly, with no
            // action object between them.
            withContext(Dispatchers.Main) {
                loadAd(
                    tag = TAG,
                    adUnitId = adUnitId,
                    keyValuesToAdd = keyValuesToAdd
                )
            }
        }
    }

    /**
     * Called from the IO coroutine, and it writes into the map that persists across loads.
     */
    private fun setRunTimeKeyValue(key: String, value: String) {
        this.runTimeKeyValues[key] = value
    }
    //endregion

    //----------------------------------------------------------------
    // region Listeners

    private fun createInternalEventListener(): RewardedInterstitialEventListenerInternal {
        return object : RewardedInterstitialEventListenerInternal {
            /**
             * The publisher is notified first. Then rewardReceived gets the same amount and type
             * wrapped in a RewardItem, so rewards 10 "coins" become RewardItem(10, "coins").
             */
            override fun onRewardEarned(amount: Int, type: String) {
                R89LogUtil.d(TAG, "onUserEarnedReward: $amount $type")
                publisherEventListener?.onRewardEarned(amount, type)
                rewardReceived?.invoke(RewardItem(amount, type))
            }

            override fun onLoaded() {
                // The cap is counted when the ad loads, not when it is shown or rewarded.
                R89LogUtil.d(TAG, "onAdLoaded")
                // The frequency cap is counted on load; failing to increase it is only logged.
                if (!frequencyCap.tryIncreaseCounter())
                    R89LogUtil.e(TAG, "Frequency Cap reached, SHOULD NOT have loaded")
                // The publisher is told the ad loaded even when the cap check failed.
                publisherEventListener?.onLoaded()
            }

            /**
             * The failure is only logged and forwarded. There is no retry, and afterInterstitial
             * does not run.
             */
            override fun onFailedToLoad(error: R89LoadError) {
                R89LogUtil.e(TAG, "onAdFailedToLoad with error: $error")
                publisherEventListener?.onFailedToLoad(error)
            }

            /**
             * The publisher hears of the dismissal before afterInterstitial runs.
             */
            override fun onAdDismissedFullScreenContent() {
                R89LogUtil.d(TAG, "onAdDismissedFullScreenContent")
                publisherEventListener?.onAdDismissedFullScreenContent()
                afterInterstitial?.invoke()
            }

            /**
             * Reached from platform show failures and from show()'s onError, with the publisher
             * notified before afterInterstitial.
             */
            override fun onAdFailedToShowFullScreen(errorMsg: String) {
                R89LogUtil.e(TAG, "onAdFailedToShowFullScreenContent error: $errorMsg")
                publisherEventListener?.onAdFailedToShowFullScreen(errorMsg)
                afterInterstitial?.invoke()
            }

            /**
             * The impressed flag is set before the publisher callback, so publisher code sees it
             * as true.
             */
            override fun onImpression() {
                R89LogUtil.d(TAG, "onAdImpression")
                setHasBeenImpressed(true)
                publisherEventListener?.onImpression()
            }

            /**
             * A plain forward: clicks change no state here.
             */
            override fun onClick() {
                R89LogUtil.d(TAG, "onAdClicked")
                publisherEventListener?.onClick()
            }

            /**
             * A plain forward of the moment the full-screen content appears.
             */
            override fun onOpen() {
                R89LogUtil.d(TAG, "onAdShowedFullScreenContent")
                publisherEventListener?.onOpen()
            }
        }
    }

    /**
     * Reads adUnitSelector when an event fires, so it follows whichever selector the latest config
     * set up.
     */
    private fun createInternalPaidEventListener(): OnPaidEventListener {
        return object : OnPaidEventListener() {
            override fun onPaidEvent(
                adUnitId: String?,
                value: Double,
                precisionType: Int,
                currencyCode: String
            ) {
                // Revenue is credited to the unit that served the ad, so the UCB selector learns
                // per-unit revenue. Precision 0 means unknown precision and is not recorded.
                if (adUnitId == null) {
                    R89LogUtil.v(TAG, "Ad revenue can not be recorded, last requested Ad unit is null.")
                    return
                }
                if (precisionType == 0) {
                    R89LogUtil.v(TAG, "Ad revenue is not recorded, precision is unknown.")
                    return
                }
                // With no selector, ?. drops the value. For example, a precision-2 event worth
                // 0.004 for unit "u" becomes update("u", 0.004).
                adUnitSelector?.update(adUnitId, value)
            }
        }
    }
    //endregion

    //----------------------------------------------------------------
    // region OS code

    protected fun isAdManagerUnitId(adUnitId: String): Boolean {
        // Returns false before configuration, since null never equals a String.
        return this.adConfiguration?.adManagerUnitId == adUnitId
    }

    /**
     * Returns false for every id when no AdMob unit is configured.
     */
    protected fun isAdMobUnitId(adUnitId: String): Boolean {
        return this.adConfiguration?.adMobUnitId == adUnitId
    }

    /**
     * The only way subclasses reach the private event listener to forward platform callbacks.
     */
    protected fun getInternalEventListener(): RewardedInterstitialEventListenerInternal = internalEventListener

    /**
     * The only way subclasses reach the private paid listener to report revenue.
     */
    protected fun getInternalPaidEventListener(): OnPaidEventListener = internalPaidEventListener

    /**
     * Receives the Google configuration synchronously on each domainConfigureAd, before the load
     * starts.
     */
    protected abstract fun configure(adConfig: RewardedGoogleAdConfiguration)

    /**
     * Protected, unlike the interstitial's internal version. It is called from the IO coroutine
     * and returns Prebid key-values to merge into the request.
     */
    protected abstract suspend fun getPrebidDemand(tag: String, prebidConfig: RewardedPrebidConfiguration): Map<String, String>

    /**
     * The platform request, called on Main with the chosen unit and merged key-values. It differs
     * from the private loadAd by its parameters.
     */
    protected abstract fun loadAd(tag: String, adUnitId: String, keyValuesToAdd: Map<String, String>)
    /**
     * Must call onError when the ad cannot be shown. That routes into onAdFailedToShowFullScreen,
     * so afterInterstitial runs.
     */
    protected abstract fun osShow(onError: (error: String) -> Unit)
    /**
     * The only teardown destroy() performs.
     */
    protected abstract fun osDestroy()
    //endregion

    //----------------------------------------------------------------
    // region Configuration classes

    data class RewardedGoogleAdConfiguration(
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
     * Holds the Prebid values after defaults have been applied, and is passed unchanged to
     * getPrebidDemand on each load.
     */
    data class RewardedPrebidConfiguration(
        val pbConfigId: String,
        val r89PrebidMimeTypes: List<R89PrebidMimes>,
        val r89PrebidSignalPlacement: R89PrebidSignals.Placement,
        val r89PrebidSignalPlcmnt: R89PrebidSignals.Plcmnt,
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
