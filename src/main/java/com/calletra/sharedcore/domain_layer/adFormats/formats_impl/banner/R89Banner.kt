package com.calletra.sharedcore.domain_layer.adFormats.formats_impl.banner

import com.calletra.sharedcore.R89SDKCommon
import com.calletra.sharedcore.data_layer.repositories_impl.FormatConfigValidator
import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.unit_config.AdUnitConfigScheme
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.R89AdObject
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.banner.collapsible.CollapsiblePosition
import com.calletra.sharedcore.domain_layer.adFormats.formats_utils.FormatRefreshController
import com.calletra.sharedcore.domain_layer.adFormats.formats_utils.R89AdSize
import com.calletra.sharedcore.domain_layer.adFormats.formats_utils.R89LoadError
import com.calletra.sharedcore.domain_layer.analytics.session_id.IDFAFactory
import com.calletra.sharedcore.domain_layer.config.ConfigBuilder
import com.calletra.sharedcore.domain_layer.frequency_cap.IFrequencyCap
import com.calletra.sharedcore.domain_layer.internalToolBox.CoroutineManager
import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil
import com.calletra.sharedcore.domain_layer.models.unit_config.AdUnitConfigData
import com.calletra.sharedcore.domain_layer.third_party_libraries.SerializationLibrary
import com.calletra.sharedcore.domain_layer.wrapper_features.IR89Wrapper
import com.calletra.sharedcore.domain_layer.wrapper_features.R89WrapperViewportVisibilityChecker
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Shared banner logic. Subclasses supply the platform view, the GAM calls and the Amazon and
 * Prebid demand lookups.
 */
abstract class R89Banner(
    private val r89Wrapper: IR89Wrapper,
    private val frequencyCap: IFrequencyCap,
    private val serializationLibrary: SerializationLibrary,
    internal val idfaFactory: IDFAFactory,
) : R89AdObject() {

    companion object : FormatConfigValidator {
        protected const val TAG = "Banner"
        private const val DEFAULT_MAX_REFRESH_RETRIES = 3
        /**
         * Returns true when the config is unusable. closeButtonImageURL is only required when
         * closeButtonIsActive is true.
         */
        override fun isInValidConfig(
            adUnitConfigData: AdUnitConfigScheme,
            serializationLibrary: SerializationLibrary,
        ): Boolean {
            val sizesDataResult = adUnitConfigData.getData("sizes")
            sizesDataResult.exceptionOrNull()?.let {
                R89LogUtil.e(TAG, it)
                return true
            }
            val sizesData = sizesDataResult.getOrNull()

            if (adUnitConfigData.getData("closeButtonIsActive").getOrNull() == true) {
                adUnitConfigData.getData("closeButtonImageURL").exceptionOrNull()?.let {
                    R89LogUtil.e(TAG, it)
                    return true
                }
            }
            val canNotConvertToSizes = serializationLibrary.getR89AdSizeList(sizesData).isEmpty()

            return adUnitConfigData.unitId.isNullOrBlank() ||
                    adUnitConfigData.configId.isNullOrBlank() ||
                    canNotConvertToSizes
        }

        /**
         * Repeats the isInValidConfig checks so the log shows which field failed.
         */
        override fun getErrorMessage(
            adUnitConfigData: AdUnitConfigScheme,
            serializationLibrary: SerializationLibrary,
        ): String {
            var sizesDataIsInvalid = false
            var closeButtonImageURLIsInvalid = false
            val sizesData = adUnitConfigData.getData("sizes").getOrElse {
                R89LogUtil.e(TAG, it)
                sizesDataIsInvalid = true
            }
            if (adUnitConfigData.getData("closeButtonIsActive").getOrNull() == true) {
                adUnitConfigData.getData("closeButtonImageURL").exceptionOrNull()?.let {
                    closeButtonImageURLIsInvalid = true
                }
            }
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

    private val viewportVisibilityChecker = R89WrapperViewportVisibilityChecker(r89Wrapper)
    private val refreshController = FormatRefreshController(viewportVisibilityChecker)
    private var collapsiblePosition: CollapsiblePosition? = null
    private var isCollapsible: Boolean = false
    private var autoRefreshMillis: Int = -1
    private var maxRefreshRetries: Int = 0
    private var closeButtonImageURL: String = ""
    private var closeButtonIsActive: Boolean = false
    private var isLabelEnabled: Boolean = false
    internal var r89SizeList = emptyList<R89AdSize>()


    /**
     * -1 means no layout has been reported yet (lastWidth/lastHeight) or nothing was saved by
     * hide() (widthBeforeHide/heightBeforeHide).
     */
    private var lastWidth = -1
    private var lastHeight = -1
    private var widthBeforeHide = -1
    private var heightBeforeHide = -1

    protected abstract val view: Any // Platform-specific ad view
    protected abstract val viewId: String
    protected abstract fun configureGam(
        gamUnitId: String,
        sizeList: List<R89AdSize>,
        isCollapsible: Boolean,
        collapsiblePosition: CollapsiblePosition?,
    )
    protected abstract fun gamLoadAd(tag: String, keyValuesToAdd: Map<String, String>)
    protected abstract fun osInvalidate()
    protected abstract fun osDestroy()

    internal var amazonSlotId: String? = null
    private var adUnitCustomKeyValues: Map<String, String> = emptyMap()
    private val runTimeKeyValues = mutableMapOf<String, String>()
    protected abstract suspend fun getAmazonDemand(
        tag: String,
        amazonSlotId: String,
        sizeList: List<R89AdSize>,
    ): Map<String, String>

    protected abstract suspend fun getPrebidDemand(
        tag: String,
        pbConfigId: String,
        sizeList: List<R89AdSize>,
    ): Map<String, String>

    /**
     * Optional fields fall back to a default on any exception, including a wrong-typed value. An
     * unreadable maxRefreshRetries becomes 3.
     */
    final override fun cacheConfigurationValues(adConfigObject: AdUnitConfigData) {
        setGamUnitId(adConfigObject.gamUnitId)
        setPbConfigId(adConfigObject.prebidConfigId)
        autoRefreshMillis = adConfigObject.autoRefreshMillis

        val tempSizeList = adConfigObject.getData("sizes")
        r89SizeList = serializationLibrary.getR89AdSizeList(tempSizeList)

        closeButtonIsActive = try {
            adConfigObject.getData("closeButtonIsActive") as Boolean
        } catch (e: Exception) {
            R89LogUtil.w(TAG, e.toString())
            false
        }
        if (closeButtonIsActive) {
            // Only read when the close button is active. Otherwise the previous value is kept.
            closeButtonImageURL = try {
                adConfigObject.getData("closeButtonImageURL") as String
            } catch (e: Exception) {
                R89LogUtil.w(TAG, e.toString())
                ""
            }
        }
        isLabelEnabled = try {
            adConfigObject.getData("isLabelEnabled") as Boolean
        } catch (e: Exception) {
            R89LogUtil.w(TAG, e.toString())
            false
        }
        collapsiblePosition = try {
            CollapsiblePosition.valueOf(adConfigObject.getData("collapsiblePosition") as String)
        } catch (e: Exception) {
            R89LogUtil.w(TAG, e.toString())
            null
        }
        maxRefreshRetries = try {
            (adConfigObject.getData("maxRefreshRetries") as Number).toInt()
        } catch (e: Exception) {
            R89LogUtil.w(TAG, e.toString())
            DEFAULT_MAX_REFRESH_RETRIES
        }
        amazonSlotId = try {
            adConfigObject.getData("amazonSlotId") as String?
        } catch (e: Exception) {
            R89LogUtil.w(TAG, e.toString())
            null
        }
        // A banner is collapsible only when collapsiblePosition parsed into a CollapsiblePosition
        // constant.
        isCollapsible = collapsiblePosition != null
        adUnitCustomKeyValues = adConfigObject.adUnitCustomKeyValues
    }

    final override fun domainConfigureAd(adConfigObject: AdUnitConfigData) {
        // maxBy throws on an empty list, so this relies on isInValidConfig having rejected configs
        // whose sizes convert to nothing.
        val largestHeight = r89SizeList.maxBy { it.height }.height
        // Width and height maxima are taken separately, so sizes 320x50 and 300x250 reserve
        // 320x250, which is larger than either size alone.
        val largestWidth = r89SizeList.maxBy { it.width }.width

        configureGam(
            gamUnitId = getGamUnitId(),
            sizeList = r89SizeList,
            isCollapsible = isCollapsible,
            collapsiblePosition = collapsiblePosition,
        )
        r89Wrapper.addAdView(view)
        if (closeButtonIsActive) {
            // Tapping the close button both invalidates and destroys the banner.
            r89Wrapper.addAdCloseButton(viewId, largestWidth, closeButtonImageURL) {
                invalidate()
                destroy()
            }
        }
        if (isLabelEnabled) {
            r89Wrapper.addLabel()
        }
        r89Wrapper.reserveSpace(largestWidth, largestHeight)
        refreshController.setUp(TAG, autoRefreshMillis, maxRefreshRetries) {
            // runTimeKeyValues is never cleared, so once a refresh has run, every later load also
            // carries rfr=1.
            setRunTimeKeyValue("rfr", "1")
            loadAd(TAG)
        }
        // The first load goes out without rfr because the refresh callback has not fired yet.
        loadAd(TAG)
    }

    final override fun show(newWrapper: Any?) {
        if (!isValid()) return
        r89Wrapper.show(newWrapper)
        // The size is only replayed if hide() ran after a layout was seen. Otherwise both stay at
        // -1.
        if (widthBeforeHide != -1 && heightBeforeHide != -1) {
            internalEventListener.onLayoutChange(
                width = widthBeforeHide,
                height = heightBeforeHide,
            )
        }
    }

    final override fun hide() {
        // These must be saved before onLayoutChange(0, 0) below overwrites lastWidth and
        // lastHeight with zeros.
        widthBeforeHide = lastWidth
        heightBeforeHide = lastHeight
        r89Wrapper.hide()
        internalEventListener.onLayoutChange(0, 0)
    }

    final override fun invalidate() {
        // Hiding first reports 0x0 to the publisher and saves the size. setValid(false) then turns
        // later show() calls into no-ops.
        hide()
        setValid(false)
        osInvalidate()
        refreshController.stopRefresh()
    }

    final override fun destroy() {
        r89Wrapper.destroy()
        osDestroy()
        refreshController.stopRefresh()
    }

    private fun loadAd(
        tag: String,
    ) {
        // Collapsible banners skip Amazon and Prebid demand and load at once on the calling
        // thread. The idfa and session id key-values are only added on the other path.
        if (isCollapsible) {
            // On duplicate keys the later map wins. Unit key-values override global ones, which
            // override runtime ones.
            val keyValuesToAdd = runTimeKeyValues +
                    ConfigBuilder.globalCustomKeyValues +
                    adUnitCustomKeyValues
            gamLoadAd(tag, keyValuesToAdd)
        } else {
            // Demand and idfa lookups run concurrently on IO. GAM is only called back on Main.
            CoroutineManager.r89Scope.launch(Dispatchers.IO) {
                val amazonDemandKeyValues = if (amazonSlotId != null) {
                    async { getAmazonDemand(tag, amazonSlotId!!, r89SizeList) }
                } else {
                    async { emptyMap() }
                }
                val prebidDemandKeyValues =
                    async { getPrebidDemand(tag, getPbConfigId(), r89SizeList) }
                val idfaInfo = async { idfaFactory.getIDFAInfo() }
                setRunTimeKeyValue("r89_idfa", idfaInfo.await().idfa)
                setRunTimeKeyValue(
                    "r89_session_id",
                    R89SDKCommon.getCurrentSessionId()
                )

                // Demand maps come first, so runtime and custom key-values replace any bid key
                // with the same name.
                val keyValuesToAdd = amazonDemandKeyValues.await() +
                        prebidDemandKeyValues.await() +
                        runTimeKeyValues +
                        ConfigBuilder.globalCustomKeyValues +
                        adUnitCustomKeyValues
                withContext(Dispatchers.Main) {
                    gamLoadAd(tag, keyValuesToAdd)
                }
            }
        }
    }

    private fun setRunTimeKeyValue(key: String, value: String) {
        runTimeKeyValues.put(key, value)
    }

    internal var publisherEventListener: BannerEventListenerInternal? = null
    val internalEventListener = createInternalEventListener()
    private fun createInternalEventListener(): BannerEventListenerInternal = object : BannerEventListenerInternal {
        override fun onLoaded() {
            r89Wrapper.wrapContent()
            var doRefresh = true
            // Every successful load counts against the frequency cap, even when the cap is already
            // reached.
            if (!frequencyCap.tryIncreaseCounter()) {
                // This should never happen. In case it happens, we inform the developer that we should not have loaded.
                R89LogUtil.e(
                    target = TAG,
                    message = "Frequency Cap reached, SHOULD NOT have loaded",
                )
            }
            // Refresh stops when the increment for the next refresh, autoRefreshMillis from now,
            // would be refused.
            if (!frequencyCap.nextIncreaseCounterIsGoingToSucceed(autoRefreshMillis)) {
                refreshController.stopRefresh()
                R89LogUtil.i(
                    target = TAG,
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
            if (doRefresh) {
                refreshController.startRefresh()
            }
            publisherEventListener?.onLoaded()
            R89LogUtil.d(TAG, "Ad Loaded")
        }

        override fun onLayoutChange(width: Int, height: Int) {
            // Repeated identical sizes are dropped, so the publisher only hears real changes.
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
            // A true result from reTry() invalidates the banner, which hides it and stops refresh.
            if (refreshController.reTry()) {
                invalidate()
            }
        }

        override fun onImpression() {
            publisherEventListener?.onImpression()
            R89LogUtil.d(TAG, "Ad Impression")
        }

        override fun onClick() {
            publisherEventListener?.onClick()
            R89LogUtil.d(TAG, "Ad Clicked")
        }

        // A close from the ad only invalidates. Unlike the close button, it does not destroy.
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

}
