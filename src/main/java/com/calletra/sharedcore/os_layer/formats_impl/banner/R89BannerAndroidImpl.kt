/*
 * Runs one banner slot on Android by keeping an Ad Manager view and an AdMob view and placing only
 * one of them at a time in a shared FrameLayout. configure builds both requests and sizes from a
 * BannerAdConfiguration. getAmazonDemand and getPrebidDemand suspend until their bidder callback
 * returns targeting key-values. loadAd copies those key-values into the matching request and loads
 * it. Each view's listener swaps the container to the last requested ad unit, works out the
 * creative size through Prebid's AdViewUtils, and forwards events to internalEventListener and
 * internalPaidEventListener. configure must run before loadAd, because loadAd returns early while
 * the requests are null.
 */
package com.calletra.sharedcore.os_layer.formats_impl.banner

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout

import androidx.core.view.children

import com.amazon.device.ads.AdError
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdNetwork
import com.amazon.device.ads.DTBAdNetworkInfo
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.amazon.device.ads.DTBAdUtil
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.BaseAdView
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.banner.R89Banner
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.banner.collapsible.CollapsiblePosition
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.banner_outstream.R89PrebidSignals
import com.calletra.sharedcore.domain_layer.adFormats.formats_utils.R89AdSize
import com.calletra.sharedcore.domain_layer.adFormats.formats_utils.R89LoadError
import com.calletra.sharedcore.domain_layer.adFormats.formats_utils.R89PrebidAdPosition
import com.calletra.sharedcore.domain_layer.analytics.session_id.IDFAFactory
import com.calletra.sharedcore.domain_layer.frequency_cap.IFrequencyCap
import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil
import com.calletra.sharedcore.domain_layer.third_party_libraries.SerializationLibrary
import com.calletra.sharedcore.domain_layer.tools.option_selection_algorithms.OptionSelectorFactory
import com.calletra.sharedcore.domain_layer.wrapper_features.IR89Wrapper
import com.calletra.sharedcore.os_layer.extensions.asString
import com.calletra.sharedcore.os_layer.extensions.toMap

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.math.ceil
import kotlin.math.pow
import kotlin.random.Random

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.prebid.mobile.BannerAdUnit
import org.prebid.mobile.BannerParameters
import org.prebid.mobile.OnCompleteListener
import org.prebid.mobile.Signals
import org.prebid.mobile.addendum.AdViewUtils
import org.prebid.mobile.addendum.PbFindSizeError
import org.prebid.mobile.rendering.models.AdPosition

/**
 * The context is force-unwrapped by the field initializers below, so constructing this class with
 * a null context throws a NullPointerException before any method runs.
 */
class R89BannerAndroidImpl(
    context: Context?,
    r89Wrapper: IR89Wrapper,
    frequencyCap: IFrequencyCap,
    serializationLibrary: SerializationLibrary,
    idfaFactory: IDFAFactory,
    optionSelectorFactory: OptionSelectorFactory,
) : R89Banner(r89Wrapper, frequencyCap, serializationLibrary, idfaFactory, optionSelectorFactory) {

    companion object {
        private const val TAG = "R89Banner"
    }
    /**
     * Held as a var so osDestroy can drop it; after that, configure falls back to fixed sizes and
     * request logging receives null.
     */
    private var context: Context? = context

    /**
     * Written by every loadAd call and read by the listeners. If unit A and then unit B are
     * requested, B is shown whichever request finishes first.
     */
    private var lastRequestedAdUnitId: String? = null

    /**
     * Returned by getView. It holds at most one child, because swapAdViewTo empties it before
     * adding a view.
     */
    private val adViewContainer = FrameLayout(context!!)

    private val adManagerAdView = AdManagerAdView(context!!)
    /**
     * Built in configure and reused by every loadAd for the Ad Manager unit; loadAd writes bidder
     * key-values into its custom targeting.
     */
    private var adManagerAdRequest: AdManagerAdRequest? = null

    private val adMobAdView = AdView(context!!)
    /**
     * Stays null unless configure received an adMobUnitId, and loadAd then logs an error instead
     * of loading AdMob.
     */
    private var adMobAdRequest: AdRequest? = null

    private var prebidBannerAdUnit: BannerAdUnit? = null
    /**
     * amazonBannerAdUnit is rebuilt on each getAmazonDemand call, but amazonSize is built once
     * from the first call's size list and slot id and reused afterwards.
     */
    private var amazonBannerAdUnit: DTBAdRequest? = null
    private var amazonSize: DTBAdSize? = null

    /**
     * Guards fetchPrebidSignals so that the converted API list and ad position come from the first
     * Prebid configuration only.
     */
    private var alreadyFetchedPrebidSignals = false
    private var pbApiFromR89: List<Signals.Api>? = null
    private var pbAdPositionFromR89: AdPosition = AdPosition.UNDEFINED
    /**
     * The extras bundle is shared by the Ad Manager and AdMob requests, so collapsible placement
     * and publisher signals reach both networks.
     */
    override fun configure(adConfig: BannerAdConfiguration) {
        val adManagerAdRequestBuilder = AdManagerAdRequest.Builder()
        val extras = Bundle()
        if (adConfig.isCollapsible) {
            // A collapsible configuration must carry a position, otherwise the force-unwrap
            // throws.
            val collapsiblePosition = adConfig.collapsiblePosition!!
            when (collapsiblePosition) {
                CollapsiblePosition.TOP -> extras.putString("collapsible", "top")
                CollapsiblePosition.BOTTOM -> extras.putString("collapsible", "bottom")
            }
        }
        if (adConfig.publisherProvidedSignals.isNotEmpty()) {
            // Each signal becomes an integer array list under its own key. A repeated key keeps
            // only the last value written.
            adConfig.publisherProvidedSignals.forEach { signal ->
                extras.putIntegerArrayList(
                    signal.key,
                    ArrayList(signal.value),
                )
            }
        }
        if (adConfig.gamContentUrl != null) {
            adManagerAdRequestBuilder.setContentUrl(adConfig.gamContentUrl)
        }
        if (adConfig.gamNeighboringContentUrls.isNotEmpty()) {
            adManagerAdRequestBuilder.setNeighboringContentUrls(adConfig.gamNeighboringContentUrls)
        }
        adManagerAdRequestBuilder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
        adManagerAdRequest = adManagerAdRequestBuilder.build()

        adManagerAdView.adUnitId = adConfig.adManagerUnitId
        // Adaptive sizing needs both a context and a maximum width in pixels; without either, the
        // fixed size list is used.
        context?.let { context ->
            if (adConfig.maxPotentialWidthInPx != null) {
                val density = context.resources.displayMetrics.density
                // Converts pixels to dp and rounds up. For example, 1080 px at density 2.75 gives
                // 392.73, which becomes 393 dp.
                val adWidth = ceil(adConfig.maxPotentialWidthInPx / density).toInt()
                // With an adaptiveMaxHeight the inline adaptive size is capped at that height;
                // without one, the SDK picks the height for the current orientation.
                if (adConfig.isInlineAdaptive && adConfig.maxPotentialWidthInPx != null) {
                    adConfig.adaptiveMaxHeight?.let { adaptiveMaxHeight ->
                        val size = AdSize.getInlineAdaptiveBannerAdSize(adWidth, adaptiveMaxHeight)
                        adManagerAdView.setAdSizes(size)
                    } ?: kotlin.run {
                        val size = AdSize.getCurrentOrientationInlineAdaptiveBannerAdSize(context, adWidth)
                        adManagerAdView.setAdSizes(size)
                    }
                } else if (adConfig.isAnchoredAdaptive) {
                    val size = AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, adWidth)
                    adManagerAdView.setAdSizes(size)
                } else {
                    // Every configured size is offered to Ad Manager, which may serve any one of
                    // them.
                    val gamSizeList = adConfig.sizeList.map { r89Size -> AdSize(r89Size.width, r89Size.height) }.toTypedArray()
                    adManagerAdView.setAdSizes(*gamSizeList)
                }
            } else {
                val gamSizeList = adConfig.sizeList.map { r89Size -> AdSize(r89Size.width, r89Size.height) }.toTypedArray()
                adManagerAdView.setAdSizes(*gamSizeList)
            }
        } ?: kotlin.run {
            val gamSizeList = adConfig.sizeList.map { r89Size -> AdSize(r89Size.width, r89Size.height) }.toTypedArray()
            adManagerAdView.setAdSizes(*gamSizeList)
        }
        // The size list is passed on so the listener can fall back to it when Prebid cannot report
        // a creative size.
        adManagerAdView.adListener = createListener(adConfig.sizeList)
        adManagerAdView.id = View.generateViewId()
        adManagerAdView.onPaidEventListener = createPaidEventListener(adManagerAdView)

        // AdMob gets a request only when an adMobUnitId is set. Its view takes just the first size
        // from the list, never an adaptive one, and an empty list makes first() throw.
        adConfig.adMobUnitId?.let {
            val gamSizeList = adConfig.sizeList.map { r89Size -> AdSize(r89Size.width, r89Size.height) }.toTypedArray()
            val adMobAdRequestBuilder = AdRequest.Builder()
            if (adConfig.gamContentUrl != null) {
                adMobAdRequestBuilder.setContentUrl(adConfig.gamContentUrl)
            }
            if (adConfig.gamNeighboringContentUrls.isNotEmpty()) {
                adMobAdRequestBuilder.setNeighboringContentUrls(adConfig.gamNeighboringContentUrls)
            }
            adMobAdRequestBuilder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
            adMobAdRequest = adMobAdRequestBuilder.build()

            adMobAdView.adUnitId = adConfig.adMobUnitId
            adMobAdView.setAdSize(gamSizeList.first())
            adMobAdView.adListener = createListener(adConfig.sizeList)
            adMobAdView.id = View.generateViewId()
            adMobAdView.onPaidEventListener = createPaidEventListener(adMobAdView)
        }

        adViewContainer.id = View.generateViewId()
    }

    /**
     * Resolves to Amazon's Ad Manager targeting map. Failure and destruction both resolve to an
     * empty map, so the caller can still go on to load an ad.
     */
    override suspend fun getAmazonDemand(
        tag: String,
        amazonSlotId: String,
        sizeList: List<R89AdSize>,
    ): Map<String, String> {
        amazonBannerAdUnit = DTBAdRequest(
            DTBAdNetworkInfo(DTBAdNetwork.GOOGLE_AD_MANAGER),
        )
        if (amazonSize == null) {
            // Only the first size is sent to Amazon. An empty sizeList throws here.
            amazonSize = DTBAdSize(
                sizeList[0].width,
                sizeList[0].height,
                amazonSlotId,
            )
        }
        amazonBannerAdUnit?.setSizes(amazonSize)
        return suspendCoroutine { continuation ->
            val amazonBannerAdUnit = amazonBannerAdUnit
            if (amazonBannerAdUnit == null) {
                R89LogUtil.w(tag, "Amazon fetch demand failed -> R89Banner has been destroyed")
                continuation.resume(mapOf())
                return@suspendCoroutine
            }
            amazonBannerAdUnit.loadAd(object : DTBAdCallback {
                override fun onFailure(amazonError: AdError) {
                    val amazonErrorMessage = """
                        |Amazon fetch demand failed ->
                        |   Error code: ${amazonError.code}
                        |   Error message: ${amazonError.message}
                    """.trimMargin()
                    R89LogUtil.w(tag, amazonErrorMessage)
                    continuation.resume(mapOf())
                }
                override fun onSuccess(amazonRequestResponse: DTBAdResponse) {
                    val amazonGamRequest = DTBAdUtil.createAdManagerAdRequestBuilder(amazonRequestResponse).build()
                    R89LogUtil.d(tag, "Amazon fetch demand result ->\n$amazonGamRequest")
                    continuation.resume(amazonGamRequest.customTargeting.toMap())
                }
            })
            // Pauses the Amazon unit's own refresh, so new demand comes only from further calls to
            // this method.
            amazonBannerAdUnit.pauseAutoRefresh()
        }
    }

    /**
     * Builds the Prebid banner unit on the main dispatcher, then suspends until fetchDemand
     * completes. The returned map holds whatever keys Prebid wrote, whatever the result code.
     */
    override suspend fun getPrebidDemand(
        tag: String,
        prebidConfig: BannerPrebidConfiguration,
    ): Map<String, String> {
        withContext(Dispatchers.Main) {
            // Banner ad unit
            prebidBannerAdUnit = BannerAdUnit(
                prebidConfig.pbConfigId,
                prebidConfig.sizeList[0].width,
                prebidConfig.sizeList[0].height,
            )
        }
        // Must run before the bannerParameters and adPosition assignments, which read the fields
        // it fills.
        fetchPrebidSignals(prebidConfig)
        prebidConfig.sizeList.drop(1).forEach { size ->
            prebidBannerAdUnit?.addAdditionalSize(size.width, size.height)
        }
        prebidBannerAdUnit?.let {
            it.bannerParameters = BannerParameters().apply {
                this.api = pbApiFromR89
            }
        }
        // The same GPID value is used for both the ad slot and the GPID.
        prebidBannerAdUnit?.setPbAdSlot(prebidConfig.prebidGPID)
        prebidBannerAdUnit?.setGpid(prebidConfig.prebidGPID)
        prebidBannerAdUnit?.adPosition = pbAdPositionFromR89
        return suspendCoroutine { continuation ->
            val prebidBannerAdUnit = prebidBannerAdUnit
            if (prebidBannerAdUnit == null) {
                R89LogUtil.w(tag, "Prebid fetch demand failed -> R89Banner has been destroyed")
                continuation.resume(mapOf())
                return@suspendCoroutine
            }
            // fetchDemand writes its targeting keys into this map, which is handed back when the
            // listener fires.
            val prebidKeyValues = hashMapOf<String, String>()
            prebidBannerAdUnit.fetchDemand(
                prebidKeyValues,
                OnCompleteListener { result ->
                    R89LogUtil.d(tag, "Prebid fetch demand result: $result")
                    continuation.resume(prebidKeyValues.toMap())
                },
            )
            // Stops the Prebid unit's own refresh, so demand is fetched only when this method is
            // called.
            prebidBannerAdUnit.stopAutoRefresh()
        }
    }

    /**
     * Loads whichever view's unit id equals adUnitId. An id that matches neither is still recorded
     * as last requested, but nothing loads.
     */
    override fun loadAd(tag: String, keyValuesToAdd: Map<String, String>, adUnitId: String) {
        lastRequestedAdUnitId = adUnitId

        // On the first load the requested view is added to the empty container at once; later
        // swaps wait for a listener callback so the visible ad is not removed early.
        if (currentAdUnitId() == null) {
            swapAdViewTo(adUnitId)
        }
        // Branches compare against the views' current unit ids. If both views share an id, the Ad
        // Manager branch wins.
        when (adUnitId) {
            adManagerAdView.adUnitId -> {
                val request = adManagerAdRequest
                if (request == null) {
                    R89LogUtil.e(tag, "AdManager Ad request is null.")
                    return
                }
                // Existing keys are overwritten and keys from earlier calls remain in the reused
                // request.
                keyValuesToAdd.forEach { (key, value) ->
                    request.customTargeting.putString(key, value)
                }
                R89LogUtil.d(tag, "AdManager REQUEST ->\n${request.asString(context, listOf(AdMobAdapter::class.java))}")
                adManagerAdView.loadAd(request)
            }
            adMobAdView.adUnitId -> {
                val request = adMobAdRequest
                if (request == null) {
                    R89LogUtil.e(tag, "AdMob Ad request is null.")
                    return
                }
                keyValuesToAdd.forEach { (key, value) ->
                    request.customTargeting.putString(key, value)
                }
                R89LogUtil.d(tag, "AdMob REQUEST ->\n${request.asString(context, listOf(AdMobAdapter::class.java))}")
                adMobAdView.loadAd(request)
            }
        }
    }

    override fun getView(): Any { return adViewContainer }
    /**
     * The id is assigned in configure; before that the container keeps the default no-id value.
     */
    override fun getViewId(): String { return adViewContainer.id.toString() }
    override fun osInvalidate() {
        adManagerAdView.invalidate()
        adMobAdView.invalidate()
        adViewContainer.invalidate()
    }
    /**
     * Clearing the bidder units makes any later demand call resolve to an empty map through its
     * null check.
     */
    override fun osDestroy() {
        context = null
        adManagerAdView.destroy()
        adMobAdView.destroy()
        adViewContainer.invalidate()
        adViewContainer.removeAllViews()
        prebidBannerAdUnit?.destroy()
        prebidBannerAdUnit = null
        amazonBannerAdUnit?.stop()
        amazonBannerAdUnit = null
    }

    /**
     * Called from both load success and load failure, so the container settles on the most recent
     * request even if an older request finishes later.
     */
    private fun displayLastRequestedAdView() {
        val lastRequestedAdUnitId = lastRequestedAdUnitId ?: return R89LogUtil.e(TAG, IllegalStateException("Can not display last requested Ad, adUnitId is null."))
        val currentAdUnitId = currentAdUnitId()
        if (currentAdUnitId == lastRequestedAdUnitId) {
            return R89LogUtil.v(TAG, "Last requested Ad is already displaying.")
        }
        R89LogUtil.v(TAG, "Last requested Ad will be swapped and displayed.")
        swapAdViewTo(lastRequestedAdUnitId)
    }

    /**
     * Resolves the id against both views in the same order as loadAd.
     */
    private fun swapAdViewTo(adUnitId: String) {
        val adView: BaseAdView? = when (adUnitId) {
            adManagerAdView.adUnitId -> { adManagerAdView }
            adMobAdView.adUnitId -> { adMobAdView }
            else -> { null }
        }
        adViewContainer.removeAllViews()
        // An id that matches neither view leaves the container empty.
        adView?.let { adViewContainer.addView(it) }
        R89LogUtil.v(TAG, "Ad view was swapped to ${adUnitNameBy(adUnitId)}")
    }

    /**
     * A single listener type serves both views. Each callback reads the container, not the view
     * that fired.
     */
    private fun createListener(
        sizeList: List<R89AdSize>,
    ) = object : AdListener() {
        override fun onAdLoaded() {
            super.onAdLoaded()
            displayLastRequestedAdView()

            // Read after the swap above, so it is the view now displayed, which may not be the one
            // whose load just finished.
            val adView = currentAdView()
            val adViewSize = when(adView) {
                is AdManagerAdView -> adView.adSize
                is AdView -> adView.adSize
                else -> null
            }
            // When Prebid finds its creative, the displayed view is resized to exactly that size
            // and the layout change is reported.
            AdViewUtils.findPrebidCreativeSize(
                adView,
                object: AdViewUtils.PbFindSizeListener {
                    override fun success(width: Int, height: Int) {
                        when(adView) {
                            is AdManagerAdView -> adView.setAdSizes(AdSize(width, height))
                            is AdView -> adView.adSize = AdSize(width, height)
                            else -> { }
                        }
                        internalEventListener.onLayoutChange(width, height)
                    }

                    override fun failure(error: PbFindSizeError) {
                        // Adds the view's loaded size to the configured sizes before looking for
                        // the largest one.
                        val sizeListAux = if (adViewSize != null) {
                            sizeList +
                                R89AdSize(
                                    width = adViewSize.width,
                                    height = adViewSize.height,
                                )
                        } else {
                            sizeList
                        }

                        // Width and height are maximised separately. For example, 320x50 and
                        // 300x250 report 320x250, which may match no single size.
                        val biggestPossibleWidth = sizeListAux.maxBy { it.width }.width
                        val biggestPossibleHeight = sizeListAux.maxBy { it.height }.height
                        internalEventListener.onLayoutChange(biggestPossibleWidth, biggestPossibleHeight)
                    }
                },
            )

            // Fired without waiting for either size callback above.
            internalEventListener.onLoaded()
        }
        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
            super.onAdFailedToLoad(loadAdError)
            // Swaps before reporting the failure, as onAdLoaded does, so the container follows the
            // last request on both outcomes.
            displayLastRequestedAdView()
            val errorString = loadAdError.toString()
            internalEventListener.onFailedToLoad(R89LoadError(errorString))
        }
        override fun onAdImpression() {
            super.onAdImpression()
            internalEventListener.onImpression()
        }
        override fun onAdClosed() {
            super.onAdClosed()
            internalEventListener.onClose()
        }
        override fun onAdClicked() {
            super.onAdClicked()
            internalEventListener.onClick()
        }
        override fun onAdOpened() {
            super.onAdOpened()
            internalEventListener.onOpen()
        }
    }

    /**
     * Bound to one view, so revenue is credited to that view's unit even when the other view is
     * displayed.
     */
    private fun createPaidEventListener(adView: BaseAdView) = OnPaidEventListener { adValue ->
        val valueUsd = adValue.valueMicros.toDouble() / 1_000_000
        // The view that earned the revenue, which need not be the last one requested.
        val adUnitId = adView.adUnitId
        val precision = adValue.precisionType
        val currency = adValue.currencyCode
        internalPaidEventListener.onPaidEvent(adUnitId, valueUsd, precision, currency)
    }

    private fun simulatePaidEvent() {
        // Draws base uniformly from [from, until) and blends base^skew and base^(1/skew) with
        // weight point.
        fun biasedRandom(point: Double, from: Double, until: Double, skew: Double = 0.5): Double {
            val base = Random.nextDouble(from, until)
            return base.pow(skew) * point + (1 - point) * base.pow(1 / skew)
        }

        val simulatedValue = when(currentAdUnitId()!!) {
            // With skew 0.0, base^0 is 1 and base^Infinity is 0 for bases below 1. The result is
            // therefore exactly point, 0.02 here and 0.025 for AdMob.
            adManagerAdView.adUnitId -> { biasedRandom(0.02, 0.005, 0.025, 0.0) }
            adMobAdView.adUnitId -> { biasedRandom(0.025, 0.01, 0.03, 0.0) }
            else -> { 0.00 }
        }
        // Both force-unwraps throw if the container is empty.
        internalPaidEventListener.onPaidEvent(currentAdUnitId()!!, simulatedValue, 3, "USD")
    }

    private fun fetchPrebidSignals(prebidConfig: BannerPrebidConfiguration) {
        // Only the first configuration's API list and ad position are converted. Later calls keep
        // those values even if their configuration differs.
        if (alreadyFetchedPrebidSignals) {
            return
        }
        alreadyFetchedPrebidSignals = true
        // A one-to-one mapping from the wrapper's API enum to Prebid's Signals.Api.
        pbApiFromR89 = prebidConfig.r89PrebidSignalApi.map { r89Api ->
            when (r89Api) {
                R89PrebidSignals.Api.VPAID_1 -> Signals.Api.VPAID_1
                R89PrebidSignals.Api.VPAID_2 -> Signals.Api.VPAID_2
                R89PrebidSignals.Api.MRAID_1 -> Signals.Api.MRAID_1
                R89PrebidSignals.Api.MRAID_2 -> Signals.Api.MRAID_2
                R89PrebidSignals.Api.MRAID_3 -> Signals.Api.MRAID_3
                R89PrebidSignals.Api.OMID_1 -> Signals.Api.OMID_1
                R89PrebidSignals.Api.ORMMA -> Signals.Api.ORMMA
            }
        }
        // A one-to-one mapping of ad positions. The when has no else, so every R89PrebidAdPosition
        // value must have a branch.
        pbAdPositionFromR89 = when (prebidConfig.prebidAdPosition) {
            R89PrebidAdPosition.UNDEFINED -> AdPosition.UNDEFINED
            R89PrebidAdPosition.UNKNOWN -> AdPosition.UNKNOWN
            R89PrebidAdPosition.ABOVE_THE_FOLD -> AdPosition.ABOVE_THE_FOLD
            R89PrebidAdPosition.LOCKED -> AdPosition.LOCKED
            R89PrebidAdPosition.BELOW_THE_FOLD -> AdPosition.BELOW_THE_FOLD
            R89PrebidAdPosition.HEADER -> AdPosition.HEADER
            R89PrebidAdPosition.FOOTER -> AdPosition.FOOTER
            R89PrebidAdPosition.SIDEBAR -> AdPosition.SIDEBAR
            R89PrebidAdPosition.FULLSCREEN -> AdPosition.FULLSCREEN
        }
    }

    /**
     * The displayed unit is taken from the container's single child. It is null when the container
     * is empty or holds some other view type.
     */
    private fun currentAdUnitId(): String? {
        return when (val adView = adViewContainer.children.firstOrNull()) {
            is AdManagerAdView -> adView.adUnitId
            is AdView -> adView.adUnitId
            else -> null
        }
    }

    /**
     * The first child is the only child, because swapAdViewTo empties the container before adding
     * a view.
     */
    private fun currentAdView(): View? {
        return adViewContainer.children.firstOrNull()
    }
}
