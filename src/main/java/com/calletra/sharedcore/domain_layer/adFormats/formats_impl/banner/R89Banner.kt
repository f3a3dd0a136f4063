/*
 * Shared banner logic: a validator checks a unit's raw config, cacheConfigurationValues turns the
 * config into a BannerAdConfiguration, a BannerPrebidConfiguration and an ad unit selector, and
 * domainConfigureAd builds the view and sends the first request. Each request picks a unit id,
 * merges key-values and hands them to runLoadAd; outside collapsible mode the key-values include
 * demand looked up on IO. Platform callbacks come back through internalEventListener, which drives
 * the refresh controller, the frequency cap and the publisher's listener, and paid events feed
 * revenue back into the unit selector. cacheConfigurationValues must run before domainConfigureAd,
 * which reads adConfiguration with !!.
 */
package com.calletra.sharedcore.domain_layer.adFormats.formats_impl.banner

import com.calletra.sharedcore.R89SDKCommon
import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.unit_config.AdUnitConfigScheme
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.R89AdObject
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.banner.collapsible.CollapsiblePosition
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.banner_outstream.R89PrebidSignals
import com.calletra.sharedcore.domain_layer.adFormats.formats_utils.FormatRefreshController
import com.calletra.sharedcore.domain_layer.adFormats.formats_utils.R89AdSize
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
import com.calletra.sharedcore.domain_layer.wrapper_features.IR89Wrapper
import com.calletra.sharedcore.domain_layer.wrapper_features.R89WrapperViewportVisibilityChecker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Shared banner logic. Subclasses supply the platform view, the Ad Manager / AdMob calls and the
 * Amazon and Prebid demand lookups; the ad unit of each load is chosen as in
 * R89AppOpenInterstitial.
 */
abstract class R89Banner(
    private val r89Wrapper: IR89Wrapper,
    private val frequencyCap: IFrequencyCap,
    private val serializationLibrary: SerializationLibrary,
    internal val idfaFactory: IDFAFactory,
    private val optionSelectorFactory: OptionSelectorFactory,
) : R89AdObject() {

    /**
     * Validates a unit's raw config before any banner is built; isInValidConfig returns true when
     * the config must be rejected, and getErrorMessage explains why.
     */
    companion object : FormatConfigValidator {
        protected const val TAG = "Banner"
        /**
         * Any one failed check makes the result true: unreadable sizes, an active close button
         * with no readable image URL, a blank unitId or configId, or sizes that convert to an
         * empty list.
         */
        override fun isInValidConfig(
            adUnitConfigData: AdUnitConfigScheme,
            serializationLibrary: SerializationLibrary,
        ): Boolean {
            // A failed read is logged and rejects the config at once, so the later checks never
            // run.
            val sizesDataResult = adUnitConfigData.getData("sizes")
            sizesDataResult.exceptionOrNull()?.let {
                R89LogUtil.e(TAG, it)
                return true
            }
            val sizesData = sizesDataResult.getOrNull()

            // The image URL is required only when the flag reads exactly true; a missing or
            // non-Boolean flag skips this check.
            if (adUnitConfigData.getData("closeButtonIsActive").getOrNull() == true) {
                adUnitConfigData.getData("closeButtonImageURL").exceptionOrNull()?.let {
                    R89LogUtil.e(TAG, it)
                    return true
                }
            }
            // An empty list also covers sizes that were read but could not be parsed;
            // domainConfigureAd depends on this list being non-empty.
            val canNotConvertToSizes = serializationLibrary.getR89AdSizeList(sizesData).isEmpty()

            // An empty or whitespace-only id counts as missing, just like null.
            return adUnitConfigData.unitId.isNullOrBlank() ||
                    adUnitConfigData.configId.isNullOrBlank() ||
                    canNotConvertToSizes
        }

        /**
         * Repeats the checks of isInValidConfig without stopping at the first failure, so the
         * message shows the state of every field at once.
         */
        override fun getErrorMessage(
            adUnitConfigData: AdUnitConfigScheme,
            serializationLibrary: SerializationLibrary,
        ): String {
            var sizesDataIsInvalid = false
            var closeButtonImageURLIsInvalid = false
            // A failed read is logged and the flag is set instead of returning early.
            val sizesData = adUnitConfigData.getData("sizes").getOrElse {
                R89LogUtil.e(TAG, it)
                sizesDataIsInvalid = true
            }
            if (adUnitConfigData.getData("closeButtonIsActive").getOrNull() == true) {
                adUnitConfigData.getData("closeButtonImageURL").exceptionOrNull()?.let {
                    closeButtonImageURLIsInvalid = true
                }
            }
            // This conversion runs even when the sizes read failed above.
            val conversionToSizesFailed: Boolean =
                serializationLibrary.getR89AdSizeList(sizesData).isEmpty()
            return "Banner is invalid because: " +
                    "unitId: ${adUnitConfigData.unitId} is invalid?: ${adUnitConfigData.unitId.isNullOrBlank()} " +
                    "configId: ${adUnitConfigData.configId} is invalid?: ${adUnitConfigData.configId.isNullOrBlank()} " +
                    "sizes: ${adUnitConfigData.dataMapValue?.get("sizes")} data is invalid?: $sizesDataIsInvalid" +
                    "sizes conversion is invalid: ${conversionToSizesFailed}" +
                    "Close Button Image URL: ${adUnitConfigData.dataMapValue?.get("closeButtonImageURL")} is invalid?: $closeButtonImageURLIsInvalid"
        }
    }

    /**
     * Both helpers are built from the same wrapper; the refresh controller uses the visibility
     * checker.
     */
    private val viewportVisibilityChecker = R89WrapperViewportVisibilityChecker(r89Wrapper)
    /**
     * Receives its timings in domainConfigureAd and is started, stopped and retried from the event
     * listener.
     */
    private val refreshController = FormatRefreshController(viewportVisibilityChecker)
    /**
     * Null when the config has no AdMob unit; requestAd then always uses the Ad Manager unit.
     */
    private var adUnitSelector: IOptionSelector<String>? = null
    private var adConfiguration: BannerAdConfiguration? = null
    internal var prebidConfiguration: BannerPrebidConfiguration? = null
    private var collapsiblePosition: CollapsiblePosition? = null
    private var isCollapsible: Boolean = false
    /**
     * Stays -1 until cacheConfigurationValues copies the configured value in.
     */
    private var autoRefreshMillis: Int = -1
    private var maxRefreshRetries: Int = 0
    /**
     * Only read from config when closeButtonIsActive is true; otherwise it keeps its earlier
     * value.
     */
    private var closeButtonImageURL: String = ""
    private var closeButtonIsActive: Boolean = false
    private var isLabelEnabled: Boolean = false
    /**
     * Shared by the Prebid and ad configurations, and used to size the reserved space and the
     * close button.
     */
    internal var r89SizeList = emptyList<R89AdSize>()


    /**
     * Last size passed to onLayoutChange; -1 means no size has been reported yet, so the first
     * real size always gets through.
     */
    private var lastWidth = -1
    private var lastHeight = -1
    /**
     * Size saved by hide and replayed by show; -1 in either one means nothing is replayed.
     */
    private var widthBeforeHide = -1
    private var heightBeforeHide = -1

    protected abstract fun getView(): Any // Platform-specific ad view
    protected abstract fun getViewId(): String
    protected abstract fun configure(adConfig: BannerAdConfiguration)
    /**
     * Called by the platform implementation with the merged key-values and the unit id that
     * requestAd picked.
     */
    internal abstract fun loadAd(tag: String, keyValuesToAdd: Map<String, String>, adUnitId: String)
    protected abstract fun osInvalidate()
    protected abstract fun osDestroy()

    internal var amazonSlotId: String? = null
    /**
     * Set from config; added last in requestAd, so its keys override every other source.
     */
    private var adUnitCustomKeyValues: Map<String, String> = emptyMap()
    /**
     * Filled by requestAd and by the refresh callback; entries stay in the map and are merged into
     * every later request.
     */
    private val runTimeKeyValues = mutableMapOf<String, String>()
    /**
     * Only called when amazonSlotId is non-null; otherwise requestAd uses empty demand.
     */
    internal abstract suspend fun getAmazonDemand(
        tag: String,
        amazonSlotId: String,
        sizeList: List<R89AdSize>,
    ): Map<String, String>

    /**
     * Called on every non-collapsible request with the configuration built in
     * cacheConfigurationValues.
     */
    internal abstract suspend fun getPrebidDemand(
        tag: String,
        prebidConfig: BannerPrebidConfiguration,
    ): Map<String, String>

    /**
     * Reads every banner option from the unit config into fields; each readData call gets a
     * default for a missing key.
     */
    final override fun cacheConfigurationValues(adConfigObject: AdUnitConfigData) {
        setGamUnitId(adConfigObject.gamUnitId)
        setPbConfigId(adConfigObject.prebidConfigId)
        autoRefreshMillis = adConfigObject.autoRefreshMillis

        // Same conversion the validator checks for an empty result.
        r89SizeList = serializationLibrary.getR89AdSizeList(adConfigObject.getData("sizes"))

        closeButtonIsActive = adConfigObject.readData(TAG, "closeButtonIsActive", false) { it as Boolean }
        if (closeButtonIsActive) {
            closeButtonImageURL = adConfigObject.readData(TAG, "closeButtonImageURL", "") { it as String }
        }
        isLabelEnabled = adConfigObject.readData(TAG, "isLabelEnabled", false) { it as Boolean }
        collapsiblePosition = adConfigObject.readData(TAG, "collapsiblePosition", null) {
            CollapsiblePosition.valueOf(it as String)
        }
        // A stored value of any numeric type is narrowed to Int.
        maxRefreshRetries = adConfigObject.readData(TAG, "maxRefreshRetries", FormatRefreshController.DEFAULT_MAX_REFRESH_RETRIES) {
            (it as Number).toInt()
        }
        amazonSlotId = adConfigObject.readData(TAG, "amazonSlotId", null) { it as String? }
        // A collapsible banner is any banner with a position set; it skips the demand lookups in
        // requestAd.
        isCollapsible = collapsiblePosition != null
        adUnitCustomKeyValues = adConfigObject.adUnitCustomKeyValues

        //-------------------------------------------------------------------------
        // region Set Prebid configurations

        @Suppress("UNCHECKED_CAST")
        val r89PrebidSignalApi = adConfigObject.readData(TAG, "prebidSignalApi", R89PrebidSignals.Api.entries.toList()) {
            (it as List<String>).map { apiStr -> R89PrebidSignals.Api.valueOf(apiStr) }
        }
        // Matched by numeric value, not by name; an unmatched number falls back to UNDEFINED.
        val prebidAdPosition = adConfigObject.readData(TAG, "prebidAdPosition", R89PrebidAdPosition.UNDEFINED) {
            // A number of any numeric type is compared as an Int against each position's value.
            val intValue = (it as Number).toInt()
            R89PrebidAdPosition.entries.first { position -> position.value == intValue }
        }
        // When false or missing, the GPID below is just the unit id.
        val prebidGPIDWithUniqueID = adConfigObject.readData(TAG, "prebidGPIDWithUniqueID", false) { it as Boolean }
        // With the flag set the GPID becomes "<gamUnitId>#<base ad id>"; otherwise it is just the
        // unit id.
        val prebidGPID = if (prebidGPIDWithUniqueID) {
            "${adConfigObject.gamUnitId}#${getBaseR89AdID()}"
        } else {
            // For example, with the flag set, unit "U" and base ad id "B" give "U#B"; without it,
            // just "U".
            adConfigObject.gamUnitId
        }
        // Passed unchanged to getPrebidDemand on every non-collapsible request.
        prebidConfiguration = BannerPrebidConfiguration(
            pbConfigId = adConfigObject.prebidConfigId,
            sizeList = r89SizeList,
            r89PrebidSignalApi = r89PrebidSignalApi,
            prebidAdPosition = prebidAdPosition,
            prebidGPID = prebidGPID,
        )
        //endregion

        //-------------------------------------------------------------------------
        // region Set AdManager, AdMob and ad unit selection configurations

        @Suppress("UNCHECKED_CAST")
        val gamPublisherProvidedSignals = adConfigObject.readData(TAG, "gamPublisherProvidedSignals", mapOf<String, List<Int>>()) {
            // The cast is unchecked; the list element types are not checked when the map is read.
            it as Map<String, List<Int>>
        }
        val gamContentUrl = adConfigObject.readData(TAG, "gamContentUrl", null) { it as String? }
        @Suppress("UNCHECKED_CAST")
        val gamNeighboringContentUrls = adConfigObject.readData(TAG, "gamNeighboringContentUrls", listOf<String>()) {
            it as List<String>
        }
        // These adaptive flags and the max height go to the platform through configure; this class
        // does not read them.
        val isInlineAdaptive = adConfigObject.readData(TAG, "isInlineAdaptive", false) { it as Boolean }
        val isAnchoredAdaptive = adConfigObject.readData(TAG, "isAnchoredAdaptive", false) { it as Boolean }
        val adaptiveMaxHeight = adConfigObject.readData(TAG, "adaptiveMaxHeight", null) { (it as Number).toInt() }
        val adMobUnitId = adConfigObject.readData(TAG, "adMobUnitId", null) { it as String? }
        val adManagerUnitSelectionProbability = adConfigObject.readData(TAG, "adManagerUnitSelectionProbability", null) {
            it as Double?
        }
        val adMobUnitSelectionProbability = adConfigObject.readData(TAG, "adMobUnitSelectionProbability", null) {
            it as Double?
        }
        // Needs an Int; any other numeric type falls back to null, and the selector then uses
        // version 1.
        val adUnitRevenueCacheVersion = adConfigObject.readData(TAG, "adUnitRevenueCacheVersion", null) { it as Int? }

        // maxPotentialWidthInPx is read from the wrapper when the config is cached, not when each
        // request is sent.
        val adConfiguration = BannerAdConfiguration(
            adManagerUnitId = adConfigObject.gamUnitId,
            adManagerUnitSelectionProbability = adManagerUnitSelectionProbability,
            adMobUnitId = adMobUnitId,
            adMobUnitSelectionProbability = adMobUnitSelectionProbability,
            adUnitRevenueCacheVersion = adUnitRevenueCacheVersion,
            publisherProvidedSignals = gamPublisherProvidedSignals,
            gamContentUrl = gamContentUrl,
            gamNeighboringContentUrls = gamNeighboringContentUrls,
            sizeList = r89SizeList,
            isCollapsible = isCollapsible,
            collapsiblePosition = collapsiblePosition,
            maxPotentialWidthInPx = r89Wrapper.getMaxPotentialWidthInPx(),
            isInlineAdaptive = isInlineAdaptive,
            adaptiveMaxHeight = adaptiveMaxHeight,
            isAnchoredAdaptive = isAnchoredAdaptive,
        )
        // The selector is built before the configuration is stored, so both always come from the
        // same config.
        configureAdUnitSelector(adConfigObject.r89configId, adConfiguration)
        this.adConfiguration = adConfiguration
        //endregion
    }

    /**
     * Picks how requestAd chooses between the Ad Manager and AdMob units, or turns the choice off
     * when there is no AdMob unit.
     */
    private fun configureAdUnitSelector(r89ConfigId: String, adConfiguration: BannerAdConfiguration) {
        val adManagerUnitId = adConfiguration.adManagerUnitId
        val adMobUnitId = adConfiguration.adMobUnitId
        if (adMobUnitId == null) {
            R89LogUtil.v(TAG, "No Ad unit selector is configured. Only AdManager unit is provided")
            // A selector from an earlier config would still pick its AdMob unit.
            adUnitSelector = null
            return
        }

        val adManagerUnitSelectionProbability = adConfiguration.adManagerUnitSelectionProbability
        val adMobUnitSelectionProbability = adConfiguration.adMobUnitSelectionProbability
        // Fixed weights are used only when both probabilities are present; otherwise a
        // revenue-learning selector keyed by r89ConfigId is used.
        if (adManagerUnitSelectionProbability != null && adMobUnitSelectionProbability != null) {
            // For example, probabilities 0.7 and 0.3 give a fixed-weight selector; with only one
            // of them set, the else branch runs instead.
            adUnitSelector = optionSelectorFactory.createProbabilityOptionSelector()
            adUnitSelector?.add(adManagerUnitId)
            adUnitSelector?.update(adManagerUnitId, adManagerUnitSelectionProbability)
            adUnitSelector?.add(adMobUnitId)
            adUnitSelector?.update(adMobUnitId, adMobUnitSelectionProbability)
            R89LogUtil.i(
                TAG,
                "Ad unit probability selector is configured with AdManager($adManagerUnitSelectionProbability) and AdMob($adMobUnitSelectionProbability)."
            )
        } else {
            // The selector is keyed by r89ConfigId and a cache version defaulting to 1; it learns
            // only from the revenue given to it in onPaidEvent.
            adUnitSelector = optionSelectorFactory.createUCBOneOptionSelector(
                r89ConfigId,
                adConfiguration.adUnitRevenueCacheVersion ?: 1
            )
            adUnitSelector?.add(adManagerUnitId)
            adUnitSelector?.add(adMobUnitId)
            R89LogUtil.i(
                TAG,
                "Ad unit UCP-1 MAB selector is configured with cache version ${adConfiguration.adUnitRevenueCacheVersion}."
            )
        }
    }

    /**
     * Builds the view, adds the optional close button and label, reserves space, sets up refresh
     * and sends the first request, in that order.
     */
    final override fun domainConfigureAd(adConfigObject: AdUnitConfigData) {
        // maxBy throws on an empty list, so r89SizeList must hold at least one size. The largest
        // height and the largest width may come from different sizes: 320x50 and 300x250 reserve
        // 320x250.
        val largestHeight = r89SizeList.maxBy { it.height }.height
        val largestWidth = r89SizeList.maxBy { it.width }.width

        // Throws if cacheConfigurationValues has not run first.
        configure(adConfiguration!!)
        r89Wrapper.addAdView(getView())
        if (closeButtonIsActive) {
            // Tapping the close button invalidates the banner, which also stops refresh, and then
            // destroys it.
            r89Wrapper.addAdCloseButton(getViewId(), largestWidth, closeButtonImageURL) {
                invalidate()
                destroy()
            }
        }
        if (isLabelEnabled) {
            r89Wrapper.addLabel()
        }
        r89Wrapper.reserveSpace(largestWidth, largestHeight)
        // Each refresh marks its request with the "rfr" key-value before requesting; retries send
        // a plain request.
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
        // The first request is sent directly; the refresh timer only starts after onLoaded.
        requestAd(TAG)
    }

    /**
     * Does nothing once the banner is invalid. Otherwise, if hide saved a size, that size is
     * reported again, because hide reported 0x0.
     */
    final override fun show(newWrapper: Any?) {
        if (!isValid()) return
        r89Wrapper.show(newWrapper)
        // The saved size is not cleared, so each later show reports it again whenever the last
        // reported size differs.
        if (widthBeforeHide != -1 && heightBeforeHide != -1) {
            internalEventListener.onLayoutChange(
                width = widthBeforeHide,
                height = heightBeforeHide,
            )
        }
    }

    final override fun hide() {
        // These must be saved before onLayoutChange(0, 0) below overwrites lastWidth and
        // lastHeight with zeros. A hide while already hidden keeps the size saved by the first one.
        if (lastWidth != 0 || lastHeight != 0) {
            widthBeforeHide = lastWidth
            heightBeforeHide = lastHeight
        }
        r89Wrapper.hide()
        // Publishers see a 0x0 layout while the banner is hidden.
        internalEventListener.onLayoutChange(0, 0)
    }

    /**
     * Unlike destroy, this also hides the view and marks the banner invalid, so later show calls
     * do nothing.
     */
    final override fun invalidate() {
        hide()
        setValid(false)
        osInvalidate()
        refreshController.stopRefresh()
    }

    /**
     * Releases the wrapper and platform view and stops refresh, but does not hide the banner or
     * mark it invalid.
     */
    final override fun destroy() {
        r89Wrapper.destroy()
        osDestroy()
        refreshController.stopRefresh()
    }

    /**
     * False while adConfiguration is null, since a null id never equals a non-null string.
     */
    protected fun isAdManagerUnitId(adUnitId: String): Boolean = adConfiguration?.adManagerUnitId == adUnitId

    protected fun isAdMobUnitId(adUnitId: String): Boolean = adConfiguration?.adMobUnitId == adUnitId

    /**
     * A readable name of the unit for the logs.
     */
    protected fun adUnitNameBy(adUnitId: String): String = when {
        isAdManagerUnitId(adUnitId) -> "AdManager unit $adUnitId"
        isAdMobUnitId(adUnitId) -> "AdMob unit $adUnitId"
        else -> "unknown unit $adUnitId"
    }

    /**
     * Picks a unit and sends one load. A null selector means the Ad Manager unit; with no
     * configuration at all, nothing is sent.
     */
    private fun requestAd(
        tag: String,
    ) {
        val adUnitId = adUnitSelector?.select() ?: adConfiguration?.adManagerUnitId ?: return
        // Collapsible banners send only runtime, global and unit key-values, with no demand, IDFA
        // or session id.
        if (isCollapsible) {
            val keyValuesToAdd = runTimeKeyValues +
                    ConfigBuilder.globalCustomKeyValues +
                    adUnitCustomKeyValues
            runLoadAd(tag, keyValuesToAdd, adUnitId)
        } else {
            // Demand and idfa lookups run concurrently on IO. The platform is only called back on
            // Main.
            CoroutineManager.r89Scope.launch(Dispatchers.IO) {
                // Both demand lookups and the IDFA lookup start before any of them is awaited, so
                // they run at the same time.
                val amazonDemandKeyValues = if (amazonSlotId != null) {
                    async { amazonDemandKeyValues(tag) }
                } else {
                    async { emptyAmazonDemandKeyValues() }
                }
                val prebidDemandKeyValues = async { prebidDemandKeyValues(tag) }
                val idfaInfo = async { idfaInfo() }
                // These runtime keys are written before the merge below, so this request already
                // carries them.
                if (R89SDKCommon.isDebug) setRunTimeKeyValue("r89_test_kv", R89SDKCommon.isDebug.toString())
                setRunTimeKeyValue("r89_idfa", idfaInfo.await().idfa)
                setRunTimeKeyValue("r89_session_id", R89SDKCommon.currentSessionId)

                // Map plus lets later maps win: a key in both the runtime values and the unit's
                // custom values takes the unit's value, and unit keys override global keys, which
                // override demand.
                val keyValuesToAdd = amazonDemandKeyValues.await() +
                        prebidDemandKeyValues.await() +
                        runTimeKeyValues +
                        ConfigBuilder.globalCustomKeyValues +
                        adUnitCustomKeyValues
                // The load is started on the main dispatcher.
                withContext(Dispatchers.Main) {
                    runLoadAd(tag, keyValuesToAdd, adUnitId)
                }
            }
        }
    }

    /**
     * Overwrites any earlier value for the same key.
     */
    private fun setRunTimeKeyValue(key: String, value: String) {
        runTimeKeyValues.put(key, value)
    }

    /**
     * Optional publisher callbacks; every event below is forwarded only when it is set.
     */
    internal var publisherEventListener: BannerEventListenerInternal? = null
    /**
     * Handed to the platform implementation, which reports load, layout and click events through
     * it.
     */
    val internalEventListener = createInternalEventListener()
    protected val internalPaidEventListener: OnPaidEventListener = createInternalPaidEventListener()
    /**
     * The listener reads the class fields when each event arrives, not when it is created.
     */
    private fun createInternalEventListener(): BannerEventListenerInternal = object : BannerEventListenerInternal {
        override fun onLoaded() {
            r89Wrapper.wrapContent()
            var doRefresh = true
            // tryIncreaseCounter counts this load against the cap; a failure is only logged and
            // the load still goes ahead.
            if (!frequencyCap.tryIncreaseCounter()) {
                // This should never happen. In case it happens, we inform the developer that we should not have loaded.
                R89LogUtil.e(
                    tag = TAG,
                    message = "Frequency Cap reached, SHOULD NOT have loaded",
                )
            }
            // When the next load would not pass the cap within autoRefreshMillis, refresh is
            // stopped and not restarted below.
            if (!frequencyCap.nextIncreaseCounterIsGoingToSucceed(autoRefreshMillis.toLong())) {
                refreshController.stopRefresh()
                R89LogUtil.i(
                    tag = TAG,
                    message = "Frequency cap reached, canceling refresh timer",
                )
                doRefresh = false
            }
            if (closeButtonIsActive) {
                r89Wrapper.showAdCloseButton()
            }
            if (isLabelEnabled) {
                r89Wrapper.showLabel()
            }
            // Refresh restarts after every load that passed the check above.
            if (doRefresh) {
                refreshController.startRefresh()
            }
            publisherEventListener?.onLoaded()
            R89LogUtil.d(TAG, "Ad Loaded")
        }

        // A repeated size is dropped, so publishers only hear about real changes.
        override fun onLayoutChange(width: Int, height: Int) {
            if (width == lastWidth && height == lastHeight) return
            lastWidth = width
            lastHeight = height
            R89LogUtil.d(TAG, "Layout changed to: $width x $height")
            publisherEventListener?.onLayoutChange(width, height)
        }

        override fun onFailedToLoad(error: R89LoadError) {
            r89Wrapper.wrapContent()
            publisherEventListener?.onFailedToLoad(error)
            R89LogUtil.e(TAG, "Ad Failed to Load with error: $error")
            // When reTry returns true, the banner is invalidated: hidden, marked invalid and its
            // refresh stopped.
            if (refreshController.reTry()) {
                invalidate()
            }
        }

        // Marks the banner as impressed before the publisher is told.
        override fun onImpression() {
            setHasBeenImpressed(true)
            publisherEventListener?.onImpression()
            R89LogUtil.d(TAG, "Ad Impression")
        }

        override fun onClick() {
            publisherEventListener?.onClick()
            R89LogUtil.d(TAG, "Ad Clicked")
        }

        // Closing invalidates the banner but does not destroy it.
        override fun onClose() {
            publisherEventListener?.onClose()
            invalidate()
            R89LogUtil.d(TAG, "Ad Closed")
        }

        override fun onOpen() {
            publisherEventListener?.onOpen()
            R89LogUtil.d(TAG, "Ad Opened")
        }
    }

    /**
     * Feeds ad revenue back into the unit selector so later requestAd calls can take it into
     * account.
     */
    private fun createInternalPaidEventListener(): OnPaidEventListener {
        return object : OnPaidEventListener() {
            override fun onPaidEvent(
                adUnitId: String?,
                value: Double,
                precisionType: Int,
                currencyCode: String
            ) {
                // A null unit id means the revenue cannot be tied to either unit, so it is
                // dropped.
                val lastRequestedAdUnitId = adUnitId ?: run {
                    R89LogUtil.v(TAG, "Ad revenue can not be recorded, last requested Ad unit is null.")
                    return
                }
                // A precision type of 0 means the value's precision is unknown, and such values
                // are skipped.
                if (precisionType == 0) {
                    R89LogUtil.v(TAG, "Ad revenue is not recorded, precision is unknown.")
                    return
                }
                // Does nothing when adUnitSelector is null, since there is no choice to learn
                // from.
                adUnitSelector?.update(lastRequestedAdUnitId, value)
            }
        }
    }

    //----------------------------------------------------------------
    // region Configuration classes

    /**
     * What the platform needs to build its requests and views. maxPotentialWidthInPx is the
     * widest the ad may be, in pixels; the adaptive sizes are computed from it.
     */
    data class BannerAdConfiguration(
        val adManagerUnitId: String,
        val adManagerUnitSelectionProbability: Double?,
        val adMobUnitId: String?,
        val adMobUnitSelectionProbability: Double?,
        val adUnitRevenueCacheVersion: Int?,
        val publisherProvidedSignals: Map<String, List<Int>>,
        val gamContentUrl: String?,
        val gamNeighboringContentUrls: List<String>,
        val sizeList: List<R89AdSize>,
        val isCollapsible: Boolean,
        val collapsiblePosition: CollapsiblePosition?,
        val maxPotentialWidthInPx: Int?,
        val isInlineAdaptive: Boolean,
        val adaptiveMaxHeight: Int?,
        val isAnchoredAdaptive: Boolean,
    )

    /**
     * Holds what getPrebidDemand needs for each request; its sizeList is the same list the ad
     * configuration holds.
     */
    data class BannerPrebidConfiguration(
        val pbConfigId: String,
        val sizeList: List<R89AdSize>,
        val r89PrebidSignalApi: List<R89PrebidSignals.Api>,
        val prebidAdPosition: R89PrebidAdPosition,
        val prebidGPID: String,
    )
    //endregion
}
