/*
 * Runs a video ad in a fixed-size banner slot, from configuration through refresh. configureAd
 * first reads the unit's custom data into prebidConfiguration and adConfiguration, falling back to
 * a default key by key. It then hands the ad configuration to the platform, reserves the slot and
 * makes the first request. Each request gathers Amazon, Prebid and IDFA values on an IO coroutine
 * and passes the merged key-values to the platform load on Main. internalEventListener counts the
 * frequency cap, starts, stops or retries refresh, invalidates on close or final failure, and
 * forwards events to publisherEventListener.
 */
package com.calletra.sharedcore.domain_layer.adFormats.formats_impl.banner_outstream

import com.calletra.sharedcore.R89SDKCommon
import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.unit_config.AdUnitConfigScheme
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.R89AdObject
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.banner.BannerEventListenerInternal
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.banner.readData
import com.calletra.sharedcore.domain_layer.adFormats.formats_utils.FormatRefreshController
import com.calletra.sharedcore.domain_layer.adFormats.formats_utils.R89LoadError
import com.calletra.sharedcore.domain_layer.adFormats.formats_utils.R89PrebidAdPosition
import com.calletra.sharedcore.domain_layer.analytics.session_id.IDFAFactory
import com.calletra.sharedcore.domain_layer.config.ConfigBuilder
import com.calletra.sharedcore.domain_layer.frequency_cap.IFrequencyCap
import com.calletra.sharedcore.domain_layer.internalToolBox.CoroutineManager
import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil
import com.calletra.sharedcore.domain_layer.models.unit_config.AdUnitConfigData
import com.calletra.sharedcore.domain_layer.models.validation_pub_response.FormatConfigValidator
import com.calletra.sharedcore.domain_layer.third_party_libraries.SerializationLibrary
import com.calletra.sharedcore.domain_layer.wrapper_features.IR89Wrapper
import com.calletra.sharedcore.domain_layer.wrapper_features.R89WrapperViewportVisibilityChecker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * A video ad shown in a banner slot of one desired size (300x250 unless the config says
 * otherwise). It reserves that size in the wrapper, gathers Amazon and Prebid video demand, loads
 * through the platform subclass, and refreshes, retries and counts the frequency cap as a banner
 * does.
 */
abstract class R89BannerVideoOutstream(
    private val r89Wrapper: IR89Wrapper,
    private val frequencyCap: IFrequencyCap,
    internal val idfaFactory: IDFAFactory,
) : R89AdObject() {

    /**
     * Rejects a config when unitId or configId is null or blank.
     */
    companion object : FormatConfigValidator {
        /**
         * Used both as the log tag and as the warning tag for unreadable custom-data keys.
         */
        protected const val TAG = "R89BannerVideoOutstream"
        /**
         * Fallback size used when desiredAdWidth or desiredAdHeight is missing or is not a number.
         */
        private const val DEFAULT_AD_WIDTH = 300
        private const val DEFAULT_AD_HEIGHT = 250

        /**
         * Only the two ids can make the unit invalid; every custom-data key falls back to a
         * default in cacheConfigurationValues instead.
         */
        override fun isInValidConfig(
            adUnitConfigData: AdUnitConfigScheme,
            serializationLibrary: SerializationLibrary,
        ): Boolean = adUnitConfigData.unitId.isNullOrBlank() || adUnitConfigData.configId.isNullOrBlank()

        /**
         * Shows both ids and their checks, whichever one failed.
         */
        override fun getErrorMessage(
            adUnitConfigData: AdUnitConfigScheme,
            serializationLibrary: SerializationLibrary,
        ) =
            "Outstream is invalid because: unitId: ${adUnitConfigData.unitId} is invalid?: ${adUnitConfigData.unitId.isNullOrBlank()} configId: ${adUnitConfigData.configId} is invalid?: ${adUnitConfigData.configId.isNullOrBlank()} "
    }

    /**
     * Refresh and retry timing live in the controller, which is given a visibility checker over
     * this ad's wrapper.
     */
    private val refreshController = FormatRefreshController(R89WrapperViewportVisibilityChecker(r89Wrapper))
    /**
     * When null, requestAd takes the empty Amazon result instead of requesting demand.
     */
    internal var amazonSlotId: String? = null
    internal var prebidConfiguration: OutstreamPrebidConfiguration? = null
    /**
     * Copied into both configurations and reserved in the wrapper, so the Prebid request, the
     * platform ad and the slot all share one size.
     */
    internal var desiredAdWidth = DEFAULT_AD_WIDTH
    internal var desiredAdHeight = DEFAULT_AD_HEIGHT
    /**
     * Built during caching. domainConfigureAd requires it, and requestAd does nothing while it is
     * null.
     */
    private var adConfiguration: OutstreamAdConfiguration? = null
    private var autoRefreshMillis = -1
    private var maxRefreshRetries = 0
    private var adUnitCustomKeyValues: Map<String, String> = emptyMap()
    /**
     * Never cleared, so a key set once stays in every later request; after the first refresh, each
     * request carries rfr=1.
     */
    private val runTimeKeyValues = mutableMapOf<String, String>()

    /**
     * -1 means no layout has been reported yet, or nothing was saved by hide().
     */
    private var lastWidth = -1
    private var lastHeight = -1
    /**
     * Filled by hide, so show can report the visible size again.
     */
    private var widthBeforeHide = -1
    private var heightBeforeHide = -1

    /**
     * Receives each event from internalEventListener. onLoaded and onLayoutChange reach it after
     * the internal bookkeeping; onFailedToLoad and onClose reach it before the retry or
     * invalidation. While it is null, events are only logged.
     */
    internal var publisherEventListener: BannerEventListenerInternal? = null
    /**
     * Built at construction from createInternalEventListener, so the handlers exist before
     * configureAd runs.
     */
    protected val internalEventListener: BannerEventListenerInternal = createInternalEventListener()

    //----------------------------------------------------------------
    // region OS code

    protected abstract fun getView(): Any
    /**
     * Called once from domainConfigureAd with the configuration built in cacheConfigurationValues,
     * before the view is added.
     */
    protected abstract fun configure(adConfig: OutstreamAdConfiguration)
    internal abstract suspend fun getAmazonDemand(tag: String, amazonSlotId: String, width: Int, height: Int): Map<String, String>
    internal abstract suspend fun getPrebidDemand(tag: String, prebidConfig: OutstreamPrebidConfiguration): Map<String, String>
    internal abstract fun loadAd(tag: String, keyValuesToAdd: Map<String, String>, adUnitId: String)
    /**
     * Runs from invalidate after the ad has been hidden and marked invalid.
     */
    protected abstract fun osInvalidate()
    /**
     * Runs from destroy after the wrapper has been destroyed.
     */
    protected abstract fun osDestroy()
    //endregion

    //----------------------------------------------------------------
    // region R89AdObject requirements

    final override fun cacheConfigurationValues(adConfigObject: AdUnitConfigData) {
        setGamUnitId(adConfigObject.gamUnitId)
        setPbConfigId(adConfigObject.prebidConfigId)
        // Read straight from the unit config, not from custom data.
        autoRefreshMillis = adConfigObject.autoRefreshMillis
        adUnitCustomKeyValues = adConfigObject.adUnitCustomKeyValues
        // A value that is not a number, e.g. the string "300", fails the cast and keeps the 300
        // default; 320.5 becomes 320.
        desiredAdWidth = adConfigObject.readData(TAG, "desiredAdWidth", DEFAULT_AD_WIDTH) { (it as Number).toInt() }
        desiredAdHeight = adConfigObject.readData(TAG, "desiredAdHeight", DEFAULT_AD_HEIGHT) { (it as Number).toInt() }
        // A missing value gives FormatRefreshController's default retry count.
        maxRefreshRetries = adConfigObject.readData(TAG, "maxRefreshRetries", FormatRefreshController.DEFAULT_MAX_REFRESH_RETRIES) {
            (it as Number).toInt()
        }
        // A missing key, or a value that is not a string, leaves amazonSlotId null and so turns
        // off the Amazon request.
        amazonSlotId = adConfigObject.readData(TAG, "amazonSlotId", null) { it as String? }

        //-------------------------------------------------------------------------
        // region Set Prebid configurations

        @Suppress("UNCHECKED_CAST")
        val r89PrebidMimeTypes = adConfigObject.readData(TAG, "prebidMimes", R89PrebidMimes.entries.toList()) {
            (it as List<String>).map { mimeStr -> R89PrebidMimes.entries.first { mime -> mime.mimeStr == mimeStr } }
        }
        // An unknown name makes valueOf throw, so readData keeps InBanner. In the list readers,
        // one unknown entry replaces the whole list with its default, and an unmatched mime string
        // does the same through first.
        val r89PrebidSignalPlacement = adConfigObject.readData(TAG, "prebidSignalPlacement", R89PrebidSignals.Placement.InBanner) {
            R89PrebidSignals.Placement.valueOf(it as String)
        }
        val r89PrebidSignalPlcmnt = adConfigObject.readData(TAG, "prebidSignalPlcmnt", R89PrebidSignals.Plcmnt.Standalone) {
            R89PrebidSignals.Plcmnt.valueOf(it as String)
        }
        @Suppress("UNCHECKED_CAST")
        val r89PrebidSignalApi = adConfigObject.readData(TAG, "prebidSignalApi", R89PrebidSignals.Api.entries.toList()) {
            (it as List<String>).map { apiStr -> R89PrebidSignals.Api.valueOf(apiStr) }
        }
        // Missing values default to a bitrate range of 300 to 2000 and a duration range of 5 to
        // 120.
        val r89MaxBitrate = adConfigObject.readData(TAG, "prebidMaxBitrate", 2000) { (it as Number).toInt() }
        val r89MinBitrate = adConfigObject.readData(TAG, "prebidMinBitrate", 300) { (it as Number).toInt() }
        val r89MaxDuration = adConfigObject.readData(TAG, "prebidMaxDuration", 120) { (it as Number).toInt() }
        val r89MinDuration = adConfigObject.readData(TAG, "prebidMinDuration", 5) { (it as Number).toInt() }
        // Default: auto-play and enter, both with sound off.
        @Suppress("UNCHECKED_CAST")
        val r89PrebidSignalPlaybackMethod = adConfigObject.readData(
            TAG,
            "prebidSignalPlaybackMethod",
            listOf(R89PrebidSignals.PlaybackMethod.AutoPlaySoundOff, R89PrebidSignals.PlaybackMethod.EnterSoundOff),
        ) {
            (it as List<String>).map { playbackMethodStr -> R89PrebidSignals.PlaybackMethod.valueOf(playbackMethodStr) }
        }
        // Default: VAST 2.0, 3.0 and 4.0, each both plain and as a wrapper.
        @Suppress("UNCHECKED_CAST")
        val r89PrebidSignalProtocols = adConfigObject.readData(
            TAG,
            "prebidSignalProtocols",
            listOf(
                R89PrebidSignals.Protocols.VAST_2_0,
                R89PrebidSignals.Protocols.VAST_2_0_Wrapper,
                R89PrebidSignals.Protocols.VAST_3_0,
                R89PrebidSignals.Protocols.VAST_3_0_Wrapper,
                R89PrebidSignals.Protocols.VAST_4_0,
                R89PrebidSignals.Protocols.VAST_4_0_Wrapper,
            ),
        ) {
            (it as List<String>).map { protocolStr -> R89PrebidSignals.Protocols.valueOf(protocolStr) }
        }
        // Matched by numeric value, not by name; an unmatched number falls back to UNDEFINED.
        val r89PrebidAdPosition = adConfigObject.readData(TAG, "prebidAdPosition", R89PrebidAdPosition.UNDEFINED) {
            // A JSON 1.0 arrives as a Double and still matches value 1 through toInt.
            val intValue = (it as Number).toInt()
            R89PrebidAdPosition.entries.first { position -> position.value == intValue }
        }
        // A non-boolean value also gives false.
        val prebidGPIDWithUniqueID = adConfigObject.readData(TAG, "prebidGPIDWithUniqueID", false) { it as Boolean }
        // With the flag set, a unit id u gives "u#" followed by this object's random id, so each
        // ad object sends a distinct GPID.
        val prebidGPID = if (prebidGPIDWithUniqueID) {
            "${adConfigObject.gamUnitId}#${getBaseR89AdID()}"
        } else {
            adConfigObject.gamUnitId
        }
        // Width and height equal the desired size, which is the same size reserved in the wrapper.
        prebidConfiguration = OutstreamPrebidConfiguration(
            pbConfigId = adConfigObject.prebidConfigId,
            width = desiredAdWidth,
            height = desiredAdHeight,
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
            prebidGPID = prebidGPID,
        )
        //endregion

        //-------------------------------------------------------------------------
        // region Set AdManager configurations

        @Suppress("UNCHECKED_CAST")
        val gamPublisherProvidedSignals = adConfigObject.readData(TAG, "gamPublisherProvidedSignals", mapOf<String, List<Int>>()) {
            // The cast checks only that the value is a Map, because generic types are erased at
            // runtime.
            it as Map<String, List<Int>>
        }
        // null when the key is missing or the value is not a string.
        val gamContentUrl = adConfigObject.readData(TAG, "gamContentUrl", null) { it as String? }
        @Suppress("UNCHECKED_CAST")
        val gamNeighboringContentUrls = adConfigObject.readData(TAG, "gamNeighboringContentUrls", listOf<String>()) {
            it as List<String>
        }
        // Built last, once the size is known; domainConfigureAd requires it.
        adConfiguration = OutstreamAdConfiguration(
            adManagerUnitId = adConfigObject.gamUnitId,
            width = desiredAdWidth,
            height = desiredAdHeight,
            publisherProvidedSignals = gamPublisherProvidedSignals,
            gamContentUrl = gamContentUrl,
            gamNeighboringContentUrls = gamNeighboringContentUrls,
        )
        //endregion
    }

    /**
     * adConfiguration!! holds because configureAd runs cacheConfigurationValues first.
     */
    final override fun domainConfigureAd(adConfigObject: AdUnitConfigData) {
        configure(adConfiguration!!)
        // The view is added before the space is reserved, and both happen before any ad loads.
        r89Wrapper.addAdView(getView())
        r89Wrapper.reserveSpace(desiredAdWidth, desiredAdHeight)
        // A refresh first marks the request with rfr=1; a retry requests again without adding
        // keys.
        refreshController.setUp(
            tag = TAG,
            autoRefreshInMillis = autoRefreshMillis,
            retryTimeInMillis = FormatRefreshController.DEFAULT_RETRY_TIME_IN_MILLIS,
            maxRetriesTries = maxRefreshRetries,
            longRetryMillis = FormatRefreshController.DEFAULT_LONG_RETRY_TIME_IN_MILLIS,
            onRefresh = {
                setRunTimeKeyValue("rfr", "1")
                requestAd(TAG)
            },
            onRetry = { requestAd(TAG) },
        )
        // The first request is made here; later ones come only from the refresh controller.
        requestAd(TAG)
    }

    final override fun show(newWrapper: Any?) {
        // An invalidated ad ignores show.
        if (!isValid()) return
        r89Wrapper.show(newWrapper)
        // hide reported 0, 0, so the size hide saved is sent again; if hide never saved a size,
        // nothing is sent.
        if (widthBeforeHide != -1 && heightBeforeHide != -1) {
            internalEventListener.onLayoutChange(widthBeforeHide, heightBeforeHide)
        }
    }

    final override fun hide() {
        // Saved before onLayoutChange(0, 0) overwrites lastWidth and lastHeight, unless a hide
        // while already hidden would save that 0x0.
        if (lastWidth != 0 || lastHeight != 0) {
            widthBeforeHide = lastWidth
            heightBeforeHide = lastHeight
        }
        r89Wrapper.hide()
        // Goes through the internal listener, so lastWidth and lastHeight become 0 and the
        // publisher hears 0, 0 only once.
        internalEventListener.onLayoutChange(0, 0)
    }

    /**
     * Order matters: hide saves the size and reports 0, 0, and setValid(false) makes later show
     * calls return early. Then the platform view and the refresh timer are stopped.
     */
    final override fun invalidate() {
        hide()
        setValid(false)
        osInvalidate()
        refreshController.stopRefresh()
    }

    /**
     * Tears down the wrapper and the platform view, then stops the timer so no refresh fires
     * afterwards.
     */
    final override fun destroy() {
        r89Wrapper.destroy()
        osDestroy()
        refreshController.stopRefresh()
    }
    //endregion

    //----------------------------------------------------------------
    // region Load

    /**
     * Demand and IDFA are fetched concurrently off the main thread; the platform request is then
     * made on Main.
     */
    private fun requestAd(tag: String) {
        // Before configuration adConfiguration is null, and the request is dropped silently.
        val adUnitId = adConfiguration?.adManagerUnitId ?: return
        CoroutineManager.r89Scope.launch(Dispatchers.IO) {
            // A null slot id skips the Amazon call and uses an empty result.
            val amazonDemandKeyValues = if (amazonSlotId != null) {
                async { amazonDemandKeyValues(tag) }
            } else {
                async { emptyAmazonDemandKeyValues() }
            }
            // All three tasks start before any await, so they run concurrently.
            val prebidDemandKeyValues = async { prebidDemandKeyValues(tag) }
            val idfaInfo = async { idfaInfo() }
            // When isDebug is set, the request gets r89_test_kv=true.
            if (R89SDKCommon.isDebug) setRunTimeKeyValue("r89_test_kv", R89SDKCommon.isDebug.toString())
            // Waits for the IDFA. These keys go into runTimeKeyValues and so carry into later
            // requests.
            setRunTimeKeyValue("r89_idfa", idfaInfo.await().idfa)
            setRunTimeKeyValue("r89_session_id", R89SDKCommon.currentSessionId)

            // On duplicate keys the later map wins: demand overrides ad-unit custom values, which
            // override global values, which override runtime values.
            val keyValuesToAdd = runTimeKeyValues +
                ConfigBuilder.globalCustomKeyValues +
                adUnitCustomKeyValues +
                amazonDemandKeyValues.await() +
                prebidDemandKeyValues.await()
            // The load call runs on the main thread.
            withContext(Dispatchers.Main) {
                loadAdWithKeyValues(tag, keyValuesToAdd, adUnitId)
            }
        }
    }

    private fun setRunTimeKeyValue(key: String, value: String) {
        runTimeKeyValues[key] = value
    }
    //endregion

    //----------------------------------------------------------------
    // region Listeners

    private fun createInternalEventListener(): BannerEventListenerInternal = object : BannerEventListenerInternal {
        // Refresh is decided here after the count, and the publisher hears onLoaded last.
        override fun onLoaded() {
            r89Wrapper.wrapContent()
            // Counts this load; a refused count only logs an error, since the ad has already
            // loaded.
            if (!frequencyCap.tryIncreaseCounter()) {
                R89LogUtil.e(TAG, "Frequency Cap reached, SHOULD NOT have loaded")
            }
            // Refresh stops when the increment for the next refresh would be refused.
            if (frequencyCap.nextIncreaseCounterIsGoingToSucceed(autoRefreshMillis.toLong())) {
                refreshController.startRefresh()
            } else {
                refreshController.stopRefresh()
                R89LogUtil.i(TAG, "Frequency cap reached, canceling refresh timer")
            }
            publisherEventListener?.onLoaded()
            R89LogUtil.d(TAG, "Ad Loaded")
        }

        override fun onLayoutChange(width: Int, height: Int) {
            // Repeated identical sizes are dropped, so the publisher only hears real changes.
            if (width == lastWidth && height == lastHeight) return
            // Stored before forwarding, so hide can save the last visible size.
            lastWidth = width
            lastHeight = height
            R89LogUtil.d(TAG, "Layout changed to: $width x $height")
            publisherEventListener?.onLayoutChange(width, height)
        }

        override fun onFailedToLoad(error: R89LoadError) {
            // wrapContent is called on failure, just as on load.
            r89Wrapper.wrapContent()
            publisherEventListener?.onFailedToLoad(error)
            R89LogUtil.e(TAG, "Ad Failed to Load with error: $error")
            // Once the retries are used up the outstream is invalidated.
            if (refreshController.reTry()) {
                // invalidate also hides the ad, which reports a 0, 0 layout change unless that
                // size was already reported.
                invalidate()
            }
        }

        override fun onImpression() {
            setHasBeenImpressed(true)
            publisherEventListener?.onImpression()
            R89LogUtil.d(TAG, "Ad Impression")
        }

        override fun onClick() {
            publisherEventListener?.onClick()
            R89LogUtil.d(TAG, "Ad Clicked")
        }

        override fun onClose() {
            publisherEventListener?.onClose()
            // The publisher hears onClose before invalidate hides the ad and reports 0, 0.
            invalidate()
            R89LogUtil.d(TAG, "Ad Closed")
        }

        override fun onOpen() {
            publisherEventListener?.onOpen()
            R89LogUtil.d(TAG, "Ad Opened")
        }
    }
    //endregion

    //----------------------------------------------------------------
    // region Configuration classes

    data class OutstreamAdConfiguration(
        val adManagerUnitId: String,
        val width: Int,
        val height: Int,
        val publisherProvidedSignals: Map<String, List<Int>>,
        val gamContentUrl: String?,
        val gamNeighboringContentUrls: List<String>,
    )

    /**
     * Everything the Prebid request needs, fixed at configure time; width and height match the
     * reserved size.
     */
    data class OutstreamPrebidConfiguration(
        val pbConfigId: String,
        val width: Int,
        val height: Int,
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
        val prebidGPID: String,
    )
    //endregion
}
