/*
 * Places child ads inside the items of a publisher's list and shows no ad of its own. The
 * companion checks the unit config. cacheConfigurationValues then stores the interval, the child
 * format and the whole unit config, which every child ad is built from. The publisher calls
 * getAdForIndex as items appear and hideAdForIndex as they leave. adsByIndex is the only shared
 * state, and show, hide, invalidate and destroy all act on every ad in it.
 */
package com.calletra.sharedcore.domain_layer.adFormats.formats_impl.infinite_scroll

import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.unit_config.AdUnitConfigScheme
import com.calletra.sharedcore.domain_layer.adFormats.Formats
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.R89AdObject
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.banner.BannerEventListenerInternal
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.banner.R89Banner
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.banner.readData
import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil
import com.calletra.sharedcore.domain_layer.models.unit_config.AdUnitConfigData
import com.calletra.sharedcore.domain_layer.models.validation_pub_response.FormatConfigValidator
import com.calletra.sharedcore.domain_layer.third_party_libraries.SerializationLibrary

/**
 * Ads inside the items of a scrolling list: every [adInterval]-th item (data indexes
 * adInterval - 1, 2 * adInterval - 1, …) gets a child ad of the unit's child format, a banner or
 * an outstream built from this same unit config. Each child ad is kept by its item's data index,
 * so an item that comes back shows its ad again instead of loading a new one.
 *
 * The unit's custom data: "adInterval" (a number ≥ 1, default 1: every item) and "childAdFormat"
 * ("BANNER" or "VIDEO_OUTSTREAM_BANNER", default "BANNER"); a banner child also needs the banner's
 * keys ("sizes", …).
 */
abstract class R89InfiniteScroll : R89AdObject() {

    /**
     * The interval and child format are read through helpers that turn a thrown error into null,
     * so a mistyped value fails validation instead of throwing.
     */
    companion object : FormatConfigValidator {
        protected const val TAG = "R89InfiniteScroll"
        private const val AD_INTERVAL_KEY = "adInterval"
        private const val CHILD_AD_FORMAT_KEY = "childAdFormat"
        private const val DEFAULT_AD_INTERVAL = 1
        private val DEFAULT_CHILD_AD_FORMAT = Formats.BANNER
        private val CHILD_AD_FORMATS = listOf(Formats.BANNER, Formats.VIDEO_OUTSTREAM_BANNER)

        /**
         * A missing key gives BANNER. A non-string value (failed cast) or an unknown name
         * (valueOf) gives null, which is not in CHILD_AD_FORMATS.
         */
        private fun childAdFormatOf(adUnitConfigData: AdUnitConfigScheme): Formats? = try {
            (adUnitConfigData.getData(CHILD_AD_FORMAT_KEY).getOrNull() as String?)
                ?.let { Formats.valueOf(it) } ?: DEFAULT_CHILD_AD_FORMAT
        } catch (e: Exception) {
            null
        }

        /**
         * A missing key gives 1 and a non-number gives null. 2.7 becomes 2 through toInt, and 0
         * passes here but fails the < 1 check.
         */
        private fun adIntervalOf(adUnitConfigData: AdUnitConfigScheme): Int? = try {
            (adUnitConfigData.getData(AD_INTERVAL_KEY).getOrNull() as Number?)?.toInt() ?: DEFAULT_AD_INTERVAL
        } catch (e: Exception) {
            null
        }

        /**
         * Invalid when unitId or configId is blank, the interval is not a number ≥ 1, the child
         * format is not a banner or outstream, or a banner child's own checks fail.
         */
        override fun isInValidConfig(
            adUnitConfigData: AdUnitConfigScheme,
            serializationLibrary: SerializationLibrary,
        ): Boolean {
            val childAdFormat = childAdFormatOf(adUnitConfigData)
            val adInterval = adIntervalOf(adUnitConfigData)
            // A banner child must also pass the banner's own checks on this same unit config.
            return adUnitConfigData.unitId.isNullOrBlank() ||
                adUnitConfigData.configId.isNullOrBlank() ||
                adInterval == null || adInterval < 1 ||
                childAdFormat !in CHILD_AD_FORMATS ||
                (childAdFormat == Formats.BANNER && R89Banner.isInValidConfig(adUnitConfigData, serializationLibrary))
        }

        override fun getErrorMessage(
            adUnitConfigData: AdUnitConfigScheme,
            serializationLibrary: SerializationLibrary,
        ): String {
            val childAdFormat = childAdFormatOf(adUnitConfigData)
            val adInterval = adIntervalOf(adUnitConfigData)
            // The banner's message is added only when a banner child is what failed.
            val bannerMessage = if (childAdFormat == Formats.BANNER && R89Banner.isInValidConfig(adUnitConfigData, serializationLibrary)) {
                R89Banner.getErrorMessage(adUnitConfigData, serializationLibrary)
            } else {
                ""
            }
            return "Infinite scroll is invalid because: " +
                "unitId: ${adUnitConfigData.unitId} is invalid?: ${adUnitConfigData.unitId.isNullOrBlank()} " +
                "configId: ${adUnitConfigData.configId} is invalid?: ${adUnitConfigData.configId.isNullOrBlank()} " +
                "$AD_INTERVAL_KEY: $adInterval is invalid?: ${adInterval == null || adInterval < 1} " +
                "$CHILD_AD_FORMAT_KEY: $childAdFormat is invalid?: ${childAdFormat !in CHILD_AD_FORMATS} " +
                bannerMessage
        }
    }

    /**
     * Told when an item gets no ad (no wrapper, or the child ad could not be built).
     */
    internal var generalEventListener: InfiniteScrollEventListenerInternal? = null

    /**
     * isAdIndex takes the remainder by this value; the validator's ≥ 1 check keeps it from being
     * 0.
     */
    private var adInterval = DEFAULT_AD_INTERVAL
    private var childAdFormat = DEFAULT_CHILD_AD_FORMAT
    /**
     * null until configured, and getAdForIndex returns false while it is null.
     */
    private var adConfig: AdUnitConfigData? = null
    /**
     * Keyed by data index. Entries leave only through destroy, so a hidden or scrolled-away item
     * keeps its ad.
     */
    private val adsByIndex = mutableMapOf<Int, R89AdObject>()

    /**
     * Builds, configures and loads the child ad of one item in [itemAdWrapper]; null when it could
     * not be built.
     */
    protected abstract fun createChildAd(
        itemAdWrapper: Any,
        format: Formats,
        adConfig: AdUnitConfigData,
        lifecycle: BannerEventListenerInternal?,
    ): R89AdObject?

    final override fun cacheConfigurationValues(adConfigObject: AdUnitConfigData) {
        setGamUnitId(adConfigObject.gamUnitId)
        setPbConfigId(adConfigObject.prebidConfigId)
        // At runtime a bad value only logs and keeps the default of 1 or BANNER.
        adInterval = adConfigObject.readData(TAG, AD_INTERVAL_KEY, DEFAULT_AD_INTERVAL) { (it as Number).toInt() }
        childAdFormat = adConfigObject.readData(TAG, CHILD_AD_FORMAT_KEY, DEFAULT_CHILD_AD_FORMAT) {
            Formats.valueOf(it as String)
        }
        // Kept whole because each child ad is configured from this same unit config.
        adConfig = adConfigObject
    }

    /**
     * Nothing to set up when the publisher asks for each item's ad; the dynamic form watches the
     * scroll's children here.
     */
    override fun domainConfigureAd(adConfigObject: AdUnitConfigData) {
        // none
    }

    /**
     * Whether the item at [index] (0-based, in the publisher's data) carries an ad.
     */
    fun isAdIndex(index: Int): Boolean = index >= 0 && (index + 1) % adInterval == 0

    /**
     * Shows the ad of [index] in [itemAdWrapper], creating and loading it the first time.
     * [childAdFormat] overrides the unit's child format for a new ad when not null.
     *
     * @return true when the item has an ad shown, false when [index] carries no ad or the ad could
     * not be created.
     */
    fun getAdForIndex(
        index: Int,
        itemAdWrapper: Any,
        childAdFormat: Formats?,
        childAdLifecycle: BannerEventListenerInternal?,
    ): Boolean {
        // With adInterval 3, indexes 2, 5 and 8 pass and index 4 returns false at once. An
        // invalidated or destroyed scroll returns false for every index.
        if (!isValid() || !isAdIndex(index)) return false
        // An existing ad is shown in the new wrapper and reports its own validity, so an
        // invalidated child gives false but is never rebuilt.
        adsByIndex[index]?.let { existingAd ->
            existingAd.show(itemAdWrapper)
            return existingAd.isValid()
        }
        val adConfig = adConfig ?: return false
        // The per-call format applies only when the ad is first built; a stored ad keeps its
        // format.
        val format = childAdFormat ?: this.childAdFormat
        val childAd = createChildAd(itemAdWrapper, format, adConfig, childAdLifecycle)
        if (childAd == null) {
            val message = "The ad of item $index could not be created as $format"
            R89LogUtil.e(TAG, message)
            // The listener gets the same text that was logged.
            generalEventListener?.onAdItemFailedToCreate(message = message)
            return false
        }
        // Stored only on success, so an index that failed is tried again on its next call.
        adsByIndex[index] = childAd
        return true
    }

    /**
     * The ad stays in the map, so the next getAdForIndex for this index shows it again.
     */
    fun hideAdForIndex(index: Int) {
        adsByIndex[index]?.hide()
    }

    /**
     * Shows every child ad again where it is.
     */
    final override fun show(newWrapper: Any?) {
        // Ignored once invalid.
        if (!isValid()) return
        adsByIndex.values.forEach { it.show(null) }
    }

    /**
     * Hides the children but keeps them, unlike destroy.
     */
    final override fun hide() {
        adsByIndex.values.forEach { it.hide() }
    }

    /**
     * The children stay in the map, but getAdForIndex now returns false before reaching them.
     */
    final override fun invalidate() {
        setValid(false)
        adsByIndex.values.forEach { it.invalidate() }
    }

    /**
     * Items that come later get no ad.
     */
    final override fun destroy() {
        setValid(false)
        // Every child is destroyed before the map is cleared, so none is dropped without its
        // teardown.
        adsByIndex.values.forEach { it.destroy() }
        adsByIndex.clear()
    }
}
