/*
 * Drives one native ad through configuration, loading, display and teardown, and leaves building
 * the view and calling GAM to subclasses. cacheConfigurationValues must run first: it fills
 * nativeConfigData and the unit key-values. domainConfigureAd then uses them to configure the ad,
 * add the view, reserve media space in the wrapper and start loading. Events reported to
 * internalEventListener update this object's state before they reach publisherEventListener. hide,
 * show and onLayoutChange share the last and before-hide sizes, so hiding reports 0 x 0 and
 * showing reports the saved size again.
 */
package com.calletra.sharedcore.domain_layer.adFormats.formats_impl.custom_native

import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.unit_config.AdUnitConfigScheme
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.R89AdObject
import com.calletra.sharedcore.domain_layer.adFormats.formats_utils.R89LoadError
import com.calletra.sharedcore.domain_layer.config.ConfigBuilder
import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil
import com.calletra.sharedcore.domain_layer.models.unit_config.AdUnitConfigData
import com.calletra.sharedcore.domain_layer.models.validation_pub_response.FormatConfigValidator
import com.calletra.sharedcore.domain_layer.third_party_libraries.SerializationLibrary
import com.calletra.sharedcore.domain_layer.wrapper_features.IR89Wrapper

abstract class R89Native(
    private val r89Wrapper: IR89Wrapper,
) : R89AdObject() {
    /**
     * Listener receiving the ad's events; it updates this object's state and then informs the [publisherEventListener].
     *
     * @see [createInternalEventListener]
     */
    protected val internalEventListener: NativeEventListenerInternal = createInternalEventListener()

    /**
     * Listeners provided by the publisher.
     *
     * @see [internalEventListener]
     */
    internal var publisherEventListener: NativeEventListenerInternal? = null

    // Layout change tracking
    private var lastWidth = -1
    /**
     * Last size passed on by onLayoutChange; -1 means none has been reported yet, and 0 x 0
     * follows a hide.
     */
    private var lastHeight = -1
    /**
     * Size saved by hide and replayed by show; show replays it only when neither value is -1.
     */
    private var widthBeforeHide = -1
    private var heightBeforeHide = -1

    /**
     * Gets the view associated with this object.
     */
    protected abstract fun getView(): Any

    /**
     * Gets the view ID associated with this object.
     */
    protected abstract fun getViewId(): String

    /**
     * Configures the native ad using the provided [NativeConfigData].
     */
    protected abstract fun configureGam(configData: NativeConfigData)

    /**
     * Loads an ad with the specified log tag and custom key-values.
     */
    protected abstract fun gamLoadAd(tag: String, keyValuesToAdd: Map<String, String>)

    /**
     * Platform cleanup run by destroy after the wrapper has been destroyed.
     */
    protected abstract fun osDestroy()

    /**
     * Platform step run last by invalidate, after the view is hidden and the object is marked
     * invalid.
     */
    protected abstract fun osInvalidate()

    /**
     * Unit-level key-values; empty until cacheConfigurationValues runs, then merged over the
     * global ones in loadAd.
     */
    private var adUnitCustomKeyValues = mapOf<String, String>()

    /**
     * Reads each optional value in its own try, so one missing or mistyped entry is logged and
     * falls back to null or -1 for that value only, without stopping the rest.
     */
    final override fun cacheConfigurationValues(adConfigObject: AdUnitConfigData) {
        // Stored first so that getGamUnitId below returns this unit's id when nativeConfigData is
        // built.
        setGamUnitId(adConfigObject.gamUnitId)
        adUnitCustomKeyValues = adConfigObject.adUnitCustomKeyValues

        val customFormatId =
            try {
                // The cast accepts null, but a non-string value throws ClassCastException and ends
                // as null in the catch.
                adConfigObject.getData("customFormatId") as String?
            } catch (e: Exception) {
                R89LogUtil.e(TAG, e)
                null
            }

        val layoutName =
            try {
                adConfigObject.getData("layoutName") as String?
            } catch (e: Exception) {
                R89LogUtil.e(TAG, e)
                null
            }

        // Any Number is accepted and truncated, so 320.7 becomes 320; a null or non-numeric value
        // fails the cast and falls back to -1.
        val mediaWidthDp =
            try {
                (adConfigObject.getData("mediaWidthDp") as Number).toInt()
            } catch (e: Exception) {
                R89LogUtil.e(TAG, e)
                -1
            }

        val mediaHeightDp =
            try {
                (adConfigObject.getData("mediaHeightDp") as Number).toInt()
            } catch (e: Exception) {
                R89LogUtil.e(TAG, e)
                -1
            }
        // Built last so it holds every fallback chosen above; reading it in domainConfigureAd
        // before this method has run throws UninitializedPropertyAccessException.
        nativeConfigData = NativeConfigData(
            getGamUnitId(),
            layoutName,
            customFormatId,
            mediaWidthDp,
            mediaHeightDp,
        )
    }

    /**
     * Lateinit variable calculated in [cacheConfigurationValues] and used in [domainConfigureAd]
     */
    private lateinit var nativeConfigData: NativeConfigData

    /**
     * The ad is configured from the cached data before its view goes to the wrapper, and loading
     * starts only after space is reserved.
     */
    final override fun domainConfigureAd(adConfigObject: AdUnitConfigData) {
        configureGam(nativeConfigData)
        r89Wrapper.addAdView(getView())
        // A dimension whose config value could not be read is passed here as -1.
        r89Wrapper.reserveSpace(nativeConfigData.mediaWidthDp, nativeConfigData.mediaHeightDp)
        loadAd(TAG)
    }

    final override fun show(newWrapper: Any?) {
        // Once invalidate has marked the object invalid, show returns here without touching the
        // wrapper.
        if (!isValid()) {
            return
        }
        r89Wrapper.show(newWrapper)

        // Restore the last known visible state
        if (widthBeforeHide != -1 && heightBeforeHide != -1) {
            // hide left lastWidth and lastHeight at 0, so this replay passes the duplicate check
            // in onLayoutChange; e.g. hide at 320 x 250, then show reports 320 x 250 again.
            internalEventListener.onLayoutChange(widthBeforeHide, heightBeforeHide)
        }
    }

    final override fun hide() {
        // The size must be saved before onLayoutChange(0, 0) below overwrites lastWidth and
        // lastHeight. A hide while already hidden keeps the size saved by the first one.
        if (lastWidth != 0 || lastHeight != 0) {
            // If hide runs before any layout was reported, -1 x -1 is saved here, so a later show
            // replays nothing.
            widthBeforeHide = lastWidth
            heightBeforeHide = lastHeight
        }

        r89Wrapper.hide()
        // Sets lastWidth and lastHeight to 0 and tells the publisher; a second hide in a row is
        // dropped there as a duplicate.
        internalEventListener.onLayoutChange(0, 0)
    }

    /**
     * hide runs first so the visible size is saved and 0 x 0 reported while the object is still
     * valid.
     */
    final override fun invalidate() {
        hide()
        setValid(false)
        osInvalidate()
    }

    final override fun destroy() {
        // Does not call invalidate, so no 0 x 0 layout change is reported on destroy.
        r89Wrapper.destroy()
        osDestroy()
    }

    private fun loadAd(tag: String) {
        // With Map plus the right side wins: a key present in both maps takes the unit's value.
        val keyValuesToAdd = ConfigBuilder.globalCustomKeyValues + adUnitCustomKeyValues
        gamLoadAd(tag, keyValuesToAdd)
    }

    companion object : FormatConfigValidator {
        private const val TAG = "R89Native"

        /**
         * Predicate: Returns true if the unitId is null or blank, or if mediaWidthDp or mediaHeightDp is missing or <= 120
         */
        override fun isInValidConfig(adUnitConfigData: AdUnitConfigScheme, serializationLibrary: SerializationLibrary): Boolean {
            // When a dimension cannot be read, getOrElse returns true from the whole function, so
            // the unitId check below is skipped.
            val mediaWidthDp = (adUnitConfigData.getData("mediaWidthDp")
                .onFailure { R89LogUtil.e(TAG, it) }
                .getOrElse { return true } as Number).toInt()

            val mediaHeightDp = (adUnitConfigData.getData("mediaHeightDp")
                .onFailure { R89LogUtil.e(TAG, it) }
                .getOrElse { return true } as Number).toInt()

            // Both limits are inclusive: 121 x 121 passes, while 320 x 120 is rejected for its
            // height.
            return adUnitConfigData.unitId.isNullOrBlank() ||
                mediaHeightDp <= 120 ||
                mediaWidthDp <= 120
        }

        override fun getErrorMessage(adUnitConfigData: AdUnitConfigScheme, serializationLibrary: SerializationLibrary): String {
            var mediaWidthDpFlag = false
            // Unlike isInValidConfig, a missing value is flagged and replaced by 0, so it reports
            // as both absent and too small.
            val mediaWidthDp = (adUnitConfigData.getData("mediaWidthDp")
                .onFailure { R89LogUtil.e(TAG, it); mediaWidthDpFlag = true }
                .getOrDefault(0) as Number).toInt()

            var mediaHeightDpFlag = false
            val mediaHeightDp = (adUnitConfigData.getData("mediaHeightDp")
                .onFailure { R89LogUtil.e(TAG, it); mediaHeightDpFlag = true }
                .getOrDefault(0) as Number).toInt()

            val widthIsSmall = mediaWidthDp <= 120
            val heightIsSmall = mediaHeightDp <= 120
            val widthIsInvalid = mediaWidthDpFlag || widthIsSmall
            val heightIsInvalid = mediaHeightDpFlag || heightIsSmall

            // Reports every check, not only the failing ones; e.g. a set unitId, width 300 and a
            // missing height give width invalid false and height invalid, absent and too small all
            // true.
            return "Native is invalid because: unitId: ${adUnitConfigData.unitId} is invalid: ${adUnitConfigData.unitId.isNullOrBlank()} mediaWidth is invalid: $widthIsInvalid does not exist: ${mediaWidthDpFlag} is too small: $widthIsSmall " +
                "mediaHeight is invalid: $heightIsInvalid does not exist: ${mediaHeightDpFlag} is too small: $heightIsSmall"
        }
    }

    /**
     * Creates the internal event listener for handling SDK callbacks.
     */
    private fun createInternalEventListener(): NativeEventListenerInternal {
        // Each callback forwards to publisherEventListener when one is set and logs; with no
        // publisher listener only the forwarding is skipped.
        return object : NativeEventListenerInternal {
            override fun onLoaded() {
                r89Wrapper.wrapContent()
                publisherEventListener?.onLoaded()
                R89LogUtil.d(TAG, "Ad Loaded")
            }

            override fun onLayoutChange(width: Int, height: Int) {
                // Drops a repeat of the last size, so the publisher never gets the same size twice
                // in a row.
                if (width == lastWidth && height == lastHeight) return

                lastWidth = width
                lastHeight = height

                R89LogUtil.d(TAG, "Layout changed to: $width x $height")
                publisherEventListener?.onLayoutChange(width, height)
            }

            override fun onFailedToLoad(error: R89LoadError) {
                // Wrap, invalidate, then notify, so the publisher's onFailedToLoad finds the ad
                // already invalid; invalidate also reports 0 x 0 before this error arrives.
                r89Wrapper.wrapContent()
                invalidate()
                publisherEventListener?.onFailedToLoad(error)
                R89LogUtil.e(TAG, "Ad Failed to Load with error: $error")
            }

            override fun onImpression() {
                publisherEventListener?.onImpression()
                R89LogUtil.d(TAG, "Ad Impression")
            }

            override fun onClick() {
                publisherEventListener?.onClick()
                R89LogUtil.d(TAG, "Ad Clicked")
            }

            override fun onClose() {
                publisherEventListener?.onClose()
                R89LogUtil.d(TAG, "Ad Closed")
            }

            override fun onOpen() {
                publisherEventListener?.onOpen()
                R89LogUtil.d(TAG, "Ad Opened")
            }
        }
    }
}
