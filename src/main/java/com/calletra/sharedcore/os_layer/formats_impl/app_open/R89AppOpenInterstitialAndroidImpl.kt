/*
 * Android side of an app-open full-screen ad: it builds Google Ad Manager and AdMob requests,
 * gathers header-bidding key-values from Amazon and Prebid, loads an AppOpenAd and shows it over
 * the most recently started Activity. configure must run before loadAd, because loadAd only adds
 * custom targeting to the request objects that configure built. getAmazonDemand and
 * getPrebidDemand each suspend until their SDK callback fires and return a string map, which can
 * then be passed to loadAd as keyValuesToAdd. Load, show and revenue callbacks are forwarded to
 * the inherited internalEventListener and internalPaidEventListener. A lifecycle subscription
 * keeps lastStartedActivity current, and osDestroy drops the loaded ad and the bidder objects.
 */
package com.calletra.sharedcore.os_layer.formats_impl.app_open

import android.app.Activity
import android.os.Bundle
import com.amazon.device.ads.AdError as AmazonError
import com.amazon.device.ads.DTBAdCallback
import com.amazon.device.ads.DTBAdNetwork
import com.amazon.device.ads.DTBAdNetworkInfo
import com.amazon.device.ads.DTBAdRequest
import com.amazon.device.ads.DTBAdResponse
import com.amazon.device.ads.DTBAdSize
import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.appopen.AppOpenAd
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.banner_outstream.R89PrebidSignals
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.interstitial.R89AppOpenInterstitial
import com.calletra.sharedcore.domain_layer.adFormats.formats_utils.R89LoadError
import com.calletra.sharedcore.domain_layer.adFormats.formats_utils.R89PrebidAdPosition
import com.calletra.sharedcore.domain_layer.analytics.session_id.IDFAFactory
import com.calletra.sharedcore.domain_layer.app_lifecycle_events.AppLifecycleEventsCallBacks
import com.calletra.sharedcore.domain_layer.app_lifecycle_events.AppLifecycleTracker
import com.calletra.sharedcore.domain_layer.app_lifecycle_events.ScreenLifecycleEvent
import com.calletra.sharedcore.domain_layer.frequency_cap.IFrequencyCap
import com.calletra.sharedcore.domain_layer.internalToolBox.date_time.R89DateFactory
import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil
import com.calletra.sharedcore.domain_layer.tools.option_selection_algorithms.OptionSelectorFactory
import com.calletra.sharedcore.os_layer.extensions.asString
import java.util.EnumSet
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.math.pow
import kotlin.random.Random
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.prebid.mobile.BannerParameters
import org.prebid.mobile.InterstitialAdUnit
import org.prebid.mobile.OnCompleteListener
import org.prebid.mobile.ResultCode
import org.prebid.mobile.Signals
import org.prebid.mobile.VideoParameters
import org.prebid.mobile.api.data.AdUnitFormat
import org.prebid.mobile.rendering.models.AdPosition

/**
 * Every constructor dependency except activity goes straight to the base class; the activity only
 * supplies the application context and the first show target.
 */
internal class R89AppOpenInterstitialAndroidImpl(
    activity: Activity,
    frequencyCap: IFrequencyCap,
    idfaFactory: IDFAFactory,
    dateFactory: R89DateFactory,
    appLifecycleTracker: AppLifecycleTracker,
    optionSelectorFactory: OptionSelectorFactory,
) : R89AppOpenInterstitial(
    frequencyCap = frequencyCap,
    idfaFactory = idfaFactory,
    dateFactory = dateFactory,
    appLifecycleTracker = appLifecycleTracker,
    optionSelectorFactory = optionSelectorFactory,
) {
    //----------------------------------------------------------------------------------------------
    private val applicationContext = activity.applicationContext
    //----------------------------------------------------------------------------------------------
    private var lastStartedActivity = activity
    //----------------------------------------------------------------------------------------------
    private val appLifecycleEventsCallBacks = createAppLifecycleEventCallbacks()

    /**
     * This block must stay below appLifecycleEventsCallBacks, because Kotlin runs property
     * initializers and init blocks in source order, and the callbacks object has to exist before
     * it is subscribed.
     */
    init {
        // From here on, every started screen that is an Activity replaces lastStartedActivity, so
        // osShow presents over the current Activity rather than the one passed to the constructor.
        appLifecycleTracker.subscribe(appLifecycleEventsCallBacks)
    }

    //----------------------------------------------------------------------------------------------
    private var prebidInterstitialAdUnit: InterstitialAdUnit? = null
    /**
     * Set on each getAmazonDemand call and cleared by osDestroy; the null check inside
     * getAmazonDemand reads this field.
     */
    private var amazonAdRequest: DTBAdRequest? = null
    /**
     * Filled only by a successful load in createAdListener and read by osShow; null means there is
     * nothing to show.
     */
    private var appOpenAd: AppOpenAd? = null
    /**
     * Built once by configure and reused for every Ad Manager load, so loadAd adds targeting to
     * this same object each time.
     */
    private var adManagerAdRequest: AdManagerAdRequest? = null
    /**
     * Stays null unless configure received an adMobUnitId, and in that case loadAd logs an error
     * and stops for AdMob unit ids.
     */
    private var adMobAdRequest: AdRequest? = null
    /**
     * Recorded by loadAd before the load starts; the Google paid-event listener reports revenue
     * against this id, which is the id of the latest request.
     */
    private var lastRequestedAdUnitId: String? = null
    //----------------------------------------------------------------------------------------------
    private var alreadyFetchedPrebidSignals = false
    /**
     * These pb fields hold Prebid SDK equivalents of the configured signals; they are written once
     * by fetchPrebidSignals and then reused for every later Prebid request.
     */
    private var pbMimesFromR89: List<String>? = null
    private var pbPlacementFromR89: Signals.Placement? = null
    private var pbApiFromR89: List<Signals.Api>? = null
    private var pbPlaybackMethodFromR89: List<Signals.PlaybackMethod>? = null
    private var pbProtocolsFromR89: List<Signals.Protocols>? = null
    /**
     * Until fetchPrebidSignals runs, the ad position stays UNDEFINED; the other signal fields stay
     * null.
     */
    private var pbAdPositionFromR89: AdPosition = AdPosition.UNDEFINED

    //----------------------------------------------------------------------------------------------
    override fun configure(adConfig: AppOpenInterstitialAdConfiguration) {
        // One builder is used for the Ad Manager request, and the extras bundle below is shared
        // with the AdMob request, so both carry the same publisher signals.
        val gamAdRequestBuilder = AdManagerAdRequest.Builder()
        val extras = Bundle()
        //Add publisher provided signals as network extras of the requests
        if (adConfig.publisherProvidedSignals.isNotEmpty()) {
            // Each signal name becomes a bundle key holding its values as an integer array list;
            // with an empty map the bundle is still attached, just with no keys.
            adConfig.publisherProvidedSignals.forEach { (name, values) ->
                extras.putIntegerArrayList(name, ArrayList(values))
            }
        }

        // The content URL is only set when present, so a null gamContentUrl leaves the builder
        // default.
        adConfig.gamContentUrl?.let {
            gamAdRequestBuilder.setContentUrl(it)
        }
        if (adConfig.gamNeighboringContentUrls.isNotEmpty()) {
            gamAdRequestBuilder.setNeighboringContentUrls(adConfig.gamNeighboringContentUrls)
        }
        // The extras are registered under AdMobAdapter, the adapter class the Google Mobile Ads
        // SDK uses to deliver network extras.
        gamAdRequestBuilder.addNetworkExtrasBundle(
            AdMobAdapter::class.java,
            extras
        )
        // The built request is stored rather than rebuilt in loadAd, so later configure calls
        // replace it, and targeting added since the last configure call is kept.
        adManagerAdRequest = gamAdRequestBuilder.build()

        // The AdMob request repeats the content URL, neighbouring URLs and extras, but is only
        // built when an AdMob unit id is configured.
        if (adConfig.adMobUnitId != null) {
            val adMobAdRequestBuilder = AdRequest.Builder()
            adConfig.gamContentUrl?.let {
                adMobAdRequestBuilder.setContentUrl(it)
            }
            if (adConfig.gamNeighboringContentUrls.isNotEmpty()) {
                adMobAdRequestBuilder.setNeighboringContentUrls(adConfig.gamNeighboringContentUrls)
            }
            adMobAdRequestBuilder.addNetworkExtrasBundle(
                AdMobAdapter::class.java,
                extras
            )
            adMobAdRequest = adMobAdRequestBuilder.build()
        }
    }

    //----------------------------------------------------------------------------------------------
    override suspend fun getAmazonDemand(
        tag: String,
        amazonSlotId: String,
    ): Map<String, String> {
        // Amazon is told the bid will be rendered through Google Ad Manager, so the response is
        // expected as custom key-values for the Ad Manager request.
        val amazonNetworkInfo = DTBAdNetworkInfo(DTBAdNetwork.GOOGLE_AD_MANAGER)
        amazonAdRequest = DTBAdRequest(amazonNetworkInfo)
        // One slot size is requested, 320 by 480, under the supplied slot id.
        val adSize = DTBAdSize(
            320,
            480,
            amazonSlotId
        )
        amazonAdRequest?.setSizes(adSize)

        // The coroutine suspends until exactly one of the branches below resumes it; every failure
        // resumes with an empty map instead of throwing, so callers always get a map.
        return suspendCoroutine { cont ->
            if (amazonAdRequest == null) {
                R89LogUtil.w(
                    tag = tag,
                    message = "Amazon fetch demand failed -> R89Interstitial has been destroyed",
                )
                cont.resume(emptyMap())
                return@suspendCoroutine
            }
            amazonAdRequest?.loadAd(object : DTBAdCallback {
                // A failed bid is only logged; the empty result lets the ad load go ahead without
                // Amazon keys.
                override fun onFailure(amazonError: AmazonError) {
                    val amazonErrorMessage = """
						|Amazon fetch demand failed ->
						|   Error code: ${amazonError.code}
						|   Error message: ${amazonError.message}
					""".trimMargin()
                    R89LogUtil.w(
                        tag = tag,
                        message = amazonErrorMessage,
                    )
                    cont.resume(emptyMap())
                }

                override fun onSuccess(amazonRequestResponse: DTBAdResponse) {
                    // On success, the response's custom parameters are returned as-is as the
                    // key-values for loadAd.
                    val keys = amazonRequestResponse.defaultVideoAdsRequestCustomParams
                    R89LogUtil.d(
                        tag = tag,
                        message = "Amazon fetch demand result -> $keys",
                    )
                    cont.resume(keys)
                }
            })

        }
    }

    //----------------------------------------------------------------------------------------------
    override suspend fun getPrebidDemand(
        tag: String,
        prebidConfig: AppOpenInterstitialPrebidConfiguration,
    ): Map<String, String> {
        // The Prebid unit asks for both banner and video creatives, which is why both parameter
        // sets are filled below.
        val adFormats = EnumSet.of(
            AdUnitFormat.BANNER,
            AdUnitFormat.VIDEO
        )

        // Only construction of the ad unit is moved to the main thread; the configuration and
        // fetchDemand below run on the caller's dispatcher.
        withContext(Dispatchers.Main) {
            prebidInterstitialAdUnit = InterstitialAdUnit(prebidConfig.pbConfigId, adFormats)
        }
        // Signal mapping happens once per instance, so the first prebidConfig decides the mimes,
        // placement, API, playback, protocol and ad-position values for all later calls.
        fetchPrebidSignals(
            prebidConfig = prebidConfig
        )

        // The same API list is given to both banner and video parameters.
        prebidInterstitialAdUnit?.bannerParameters = BannerParameters().apply {
            api = pbApiFromR89
        }

        // Bitrate and duration limits come directly from the current prebidConfig each call,
        // unlike the once-mapped signal fields.
        prebidInterstitialAdUnit?.videoParameters = VideoParameters(pbMimesFromR89).apply {
            placement = pbPlacementFromR89
            api = pbApiFromR89
            maxBitrate = prebidConfig.r89MaxBitrate
            minBitrate = prebidConfig.r89MinBitrate
            maxDuration = prebidConfig.r89MaxDuration
            minDuration = prebidConfig.r89MinDuration
            playbackMethod = pbPlaybackMethodFromR89
            protocols = pbProtocolsFromR89
        }

        // The same prebidGPID is used both as the ad slot and as the GPID.
        prebidInterstitialAdUnit?.pbAdSlot = prebidConfig.prebidGPID
        prebidInterstitialAdUnit?.gpid = prebidConfig.prebidGPID
        prebidInterstitialAdUnit?.configuration?.adPosition = pbAdPositionFromR89
        return suspendCoroutine { cont ->
            if (prebidInterstitialAdUnit == null) {
                R89LogUtil.w(
                    tag = tag,
                    message = "Prebid fetch demand failed -> R89Interstitial has been destroyed",
                )
                cont.resume(emptyMap())
                return@suspendCoroutine
            }
            // fetchDemand writes the winning bid's targeting keys into this map, and the listener
            // then resumes the coroutine with it.
            val keys = HashMap<String, String>()
            prebidInterstitialAdUnit!!.fetchDemand(
                keys,
                object : OnCompleteListener {
                    // The result code is only logged; every outcome resumes with a read-only copy
                    // of whatever keys were written, so a no-bid yields an empty map.
                    override fun onComplete(resultCode: ResultCode) {
                        R89LogUtil.d(
                            tag,
                            message = "Prebid fetch demand result: $resultCode",
                        )
                        cont.resume(keys.toMap())
                    }
                })
        }
    }

    //----------------------------------------------------------------------------------------------
    override fun loadAd(
        tag: String,
        adUnitId: String,
        keyValuesToAdd: Map<String, String>,
    ) {
        // The id is stored before branching, so the paid-event listener uses it even when neither
        // branch below loads anything.
        lastRequestedAdUnitId = adUnitId
        // The Ad Manager check runs first, so an id that passes both checks is loaded as an Ad
        // Manager unit.
        when {
            isAdManagerUnitId(adUnitId) -> {
                // Copied to a local so the null check smart-casts for the rest of the branch.
                val adManagerAdRequest = adManagerAdRequest
                if (adManagerAdRequest == null) {
                    R89LogUtil.e(
                        tag = tag,
                        message = "AdManager Ad request is null.",
                    )
                    return
                }
                // Keys are written into the request built by configure, so a repeated key
                // overwrites its earlier value and keys from earlier calls remain.
                keyValuesToAdd.forEach { (key, value) ->
                    adManagerAdRequest.customTargeting.putString(key, value)
                }
                R89LogUtil.d(
                    tag = tag,
                    message = "AdManager REQUEST ->\n${
                        adManagerAdRequest.asString(
                            applicationContext,
                            listOf(AdMobAdapter::class.java)
                        )
                    }",
                )
                // The application context is used for loading, and the result arrives in the
                // listener from createAdListener, which stores the ad and reports onLoaded or
                // onFailedToLoad.
                AppOpenAd.load(applicationContext, adUnitId, adManagerAdRequest, createAdListener())
            }

            // The AdMob branch mirrors the Ad Manager branch but uses the AdMob request, which
            // exists only when configure got an AdMob unit id.
            isAdMobUnitId(adUnitId) -> {
                val adMobAdRequest = adMobAdRequest
                if (adMobAdRequest == null) {
                    R89LogUtil.e(
                        tag = tag,
                        message = "AdMob Ad request is null.",
                    )
                    return
                }
                keyValuesToAdd.forEach { (key, value) ->
                    adMobAdRequest.customTargeting.putString(key, value)
                }
                R89LogUtil.d(
                    tag = tag,
                    message = "AdManager REQUEST ->\n${
                        adMobAdRequest.asString(
                            applicationContext,
                            listOf(AdMobAdapter::class.java)
                        )
                    }",
                )
                AppOpenAd.load(applicationContext, adUnitId, adMobAdRequest, createAdListener())
                return
            }

            else -> {
                // For an id that matches neither check, no load starts and no listener event is
                // sent.
                return
            }
        }
    }

    //-----------------------------------------------------------------------------------------------
    override fun osShow(onError: (errorMessage: String) -> Unit) {
        // Errors from show are caught and reported through onError with the throwable's message,
        // or a fixed text if it has none.
        try {
            // Copied to a local so the null check and the show call see the same ad.
            val appOpenAd = appOpenAd
            if (appOpenAd == null) {
                onError("AppOpen adView is null")
                return
            } else {
                // The ad is shown over the Activity most recently started according to the
                // lifecycle callback, not necessarily the one given to the constructor.
                appOpenAd.show(lastStartedActivity)
            }
        } catch (t: Throwable) {
            onError(t.message ?: "Failed to show App Open Ad.")
        }
    }

    //----------------------------------------------------------------------------------------------
    private fun simulatePaidEvent(adUnitId: String) {
        // Produces a synthetic price inside the range noted beside each branch; ids matching
        // neither check get 0.0.
        val simulatedPrice = when {
            isAdManagerUnitId(adUnitId) -> {
                // With skew 1.0 the formula in biasedRandom returns the base unchanged, so this
                // branch is a uniform draw from 0.6 up to 0.9.
                biasedRandom(
                    point = 0.75,
                    from = 0.6,
                    until = 0.9,
                    skew = 1.0
                )//0.6 - 0.75 - 0.9
            }

            isAdMobUnitId(adUnitId) -> {
                // With skew 0.9 the result is pulled slightly above the base; for a base of 0.8,
                // 0.8^0.9 is about 0.818 and 0.8^(1/0.9) about 0.780, giving 0.818·0.8 + 0.2·0.780
                // ≈ 0.811.
                biasedRandom(
                    point = 0.80,
                    from = 0.65,
                    until = 0.9,
                    skew = 0.9
                )//0.65 - 0.8 - 0.9
            }

            else -> {
                0.0
            }
        }
        // Reports the synthetic price in the same shape as the Google listener, with precision 0
        // and currency USD.
        internalPaidEventListener.onPaidEvent(
            adUnitId,
            simulatedPrice,
            0,
            "USD"//USD representing US dollars.
        )
    }

    //----------------------------------------------------------------------------------------------
    override fun osDestroy() {
        // Auto-refresh is stopped before the reference is dropped.
        prebidInterstitialAdUnit?.stopAutoRefresh()
        prebidInterstitialAdUnit = null
        appOpenAd = null
        // The request objects built by configure and the lifecycle subscription are left in place.
        amazonAdRequest = null
    }

    //----------------------------------------------------------------------------------------------
    private fun createAppLifecycleEventCallbacks(): AppLifecycleEventsCallBacks {
        return (object : AppLifecycleEventsCallBacks() {
            // The super call runs first, then only screens that are Activities update the show
            // target.
            override fun screenStarted(event: ScreenLifecycleEvent) {
                super.screenStarted(event)
                if (event.screenObject is Activity) {
                    lastStartedActivity = event.screenObject
                }
            }
        })
    }

    //----------------------------------------------------------------------------------------------
    private fun createAdListener(): AppOpenAd.AppOpenAdLoadCallback {
        return (object : AppOpenAd.AppOpenAdLoadCallback() {

            // The ad is stored and given its full-screen and paid-event listeners before onLoaded
            // fires, so a show started in response to onLoaded already reports its events.
            override fun onAdLoaded(appOpenAd: AppOpenAd) {
                super.onAdLoaded(appOpenAd)
                this@R89AppOpenInterstitialAndroidImpl.appOpenAd = appOpenAd
                this@R89AppOpenInterstitialAndroidImpl.appOpenAd!!.fullScreenContentCallback =
                    createFullScreenListener()
                this@R89AppOpenInterstitialAndroidImpl.appOpenAd!!.onPaidEventListener =
                    createGooglePaidEventListener()

                internalEventListener.onLoaded()
            }

            // The SDK error is turned into text and wrapped in R89LoadError; appOpenAd keeps any
            // ad from an earlier load.
            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                super.onAdFailedToLoad(loadAdError)
                internalEventListener.onFailedToLoad(
                    R89LoadError(
                        loadAdError.toString()
                    )
                )
            }
        })
    }

    //----------------------------------------------------------------------------------------------
    private fun createFullScreenListener(): FullScreenContentCallback {
        // Each SDK full-screen callback is passed to the matching internalEventListener event
        // after the super call.
        return object : FullScreenContentCallback() {
            override fun onAdImpression() {
                super.onAdImpression()
                internalEventListener.onImpression()
            }

            override fun onAdClicked() {
                super.onAdClicked()
                internalEventListener.onClick()
            }

            override fun onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent()
                internalEventListener.onAdDismissedFullScreenContent()
            }

            /**
             * The show failure is passed on as the error's string form.
             */
            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                super.onAdFailedToShowFullScreenContent(adError)
                internalEventListener.onAdFailedToShowFullScreen(adError.toString())
            }

            override fun onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent()
                internalEventListener.onOpen()

            }
        }
    }

    //----------------------------------------------------------------------------------------------
    private fun createGooglePaidEventListener(): OnPaidEventListener {
        // Converts micros to currency units, e.g. 1_250_000 micros becomes 1.25, and passes on the
        // SDK precision type and currency code.
        return OnPaidEventListener { adValue ->
            val valueUsd = adValue.valueMicros.toDouble() / 1_000_000
            internalPaidEventListener.onPaidEvent(
                lastRequestedAdUnitId,
                valueUsd,
                adValue.precisionType,
                adValue.currencyCode
            )
        }
    }

    //----------------------------------------------------------------------------------------------
    private fun fetchPrebidSignals(
        prebidConfig: R89AppOpenInterstitial.AppOpenInterstitialPrebidConfiguration,
    ) {
        // The flag makes the mapping below run only once per instance; later configurations do not
        // change these signals.
        if (alreadyFetchedPrebidSignals) {
            return
        }
        alreadyFetchedPrebidSignals = true
        // Each configured mime type is reduced to its mime string.
        pbMimesFromR89 = prebidConfig.r89PrebidMimeTypes.map { it.mimeStr }
        // The when statements below map each configured enum constant to the Prebid constant with
        // the same name, one to one.
        pbPlacementFromR89 = when (prebidConfig.r89PrebidSignalPlacement) {
            R89PrebidSignals.Placement.InStream -> Signals.Placement.InStream
            R89PrebidSignals.Placement.InBanner -> Signals.Placement.InBanner
            R89PrebidSignals.Placement.InArticle -> Signals.Placement.InArticle
            R89PrebidSignals.Placement.InFeed -> Signals.Placement.InFeed
            R89PrebidSignals.Placement.Interstitial -> Signals.Placement.Interstitial
            R89PrebidSignals.Placement.Slider -> Signals.Placement.Slider
            R89PrebidSignals.Placement.Floating -> Signals.Placement.Floating
        }
        pbApiFromR89 = prebidConfig.r89PrebidSignalApi.map {
            when (it) {
                R89PrebidSignals.Api.VPAID_1 -> Signals.Api.VPAID_1
                R89PrebidSignals.Api.VPAID_2 -> Signals.Api.VPAID_2
                R89PrebidSignals.Api.MRAID_1 -> Signals.Api.MRAID_1
                R89PrebidSignals.Api.MRAID_2 -> Signals.Api.MRAID_2
                R89PrebidSignals.Api.MRAID_3 -> Signals.Api.MRAID_3
                R89PrebidSignals.Api.OMID_1 -> Signals.Api.OMID_1
                R89PrebidSignals.Api.ORMMA -> Signals.Api.ORMMA
            }
        }
        pbPlaybackMethodFromR89 = prebidConfig.r89PrebidSignalPlaybackMethod.map {
            when (it) {
                R89PrebidSignals.PlaybackMethod.AutoPlaySoundOn -> Signals.PlaybackMethod.AutoPlaySoundOn
                R89PrebidSignals.PlaybackMethod.AutoPlaySoundOff -> Signals.PlaybackMethod.AutoPlaySoundOff
                R89PrebidSignals.PlaybackMethod.ClickToPlay -> Signals.PlaybackMethod.ClickToPlay
                R89PrebidSignals.PlaybackMethod.MouseOver -> Signals.PlaybackMethod.MouseOver
                R89PrebidSignals.PlaybackMethod.EnterSoundOn -> Signals.PlaybackMethod.EnterSoundOn
                R89PrebidSignals.PlaybackMethod.EnterSoundOff -> Signals.PlaybackMethod.EnterSoundOff
            }
        }
        pbProtocolsFromR89 = prebidConfig.r89PrebidSignalProtocols.map {
            when (it) {
                R89PrebidSignals.Protocols.VAST_1_0 -> Signals.Protocols.VAST_1_0
                R89PrebidSignals.Protocols.VAST_2_0 -> Signals.Protocols.VAST_2_0
                R89PrebidSignals.Protocols.VAST_3_0 -> Signals.Protocols.VAST_3_0
                R89PrebidSignals.Protocols.VAST_1_0_Wrapper -> Signals.Protocols.VAST_1_0_Wrapper
                R89PrebidSignals.Protocols.VAST_2_0_Wrapper -> Signals.Protocols.VAST_2_0_Wrapper
                R89PrebidSignals.Protocols.VAST_3_0_Wrapper -> Signals.Protocols.VAST_3_0_Wrapper
                R89PrebidSignals.Protocols.VAST_4_0 -> Signals.Protocols.VAST_4_0
                R89PrebidSignals.Protocols.VAST_4_0_Wrapper -> Signals.Protocols.VAST_4_0_Wrapper
                R89PrebidSignals.Protocols.DAAST_1_0 -> Signals.Protocols.DAAST_1_0
                R89PrebidSignals.Protocols.DAAST_1_0_WRAPPER -> Signals.Protocols.DAAST_1_0_WRAPPER
            }
        }
        // The ad position is mapped the same way and later applied to the ad unit's configuration.
        pbAdPositionFromR89 = when (prebidConfig.r89PrebidAdPosition) {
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

    //-----------------------------------------------------------------------------------------------
    private fun biasedRandom(point: Double, from: Double, until: Double, skew: Double = 0.5): Double {
        // The base is uniform over from up to, but not including, until.
        val base = Random.nextDouble(from, until)
        // The result mixes base^skew with weight point and base^(1/skew) with weight 1 − point;
        // for bases in [0, 1), a skew below 1 raises the first term and lowers the second, and a
        // skew of 1 gives the base itself.
        return base.pow(skew) * point + (1.0 - point) * base.pow(1.0 / skew)
    }

    /**
     * The companion holds the class's TAG constant.
     */
    companion object {
        private const val TAG = "R89AppOpenInterstitial"
    }
}
