/*
 * Drives an interstitial on Android. configure builds an Ad Manager request and, when an AdMob
 * unit is configured, an AdMob request. getAmazonDemand and getPrebidDemand each suspend until
 * their SDK answers and yield targeting, which is empty on failure. loadAd adds the chosen
 * key-values to the request matching the unit id and loads, and osShow shows the loaded ad in the
 * Activity. Load results, full-screen events and paid events all go to internalEventListener and
 * internalPaidEventListener, and the Prebid signals are mapped once per instance and reused.
 */
package com.calletra.sharedcore.os_layer.formats_impl.interstitial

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
import com.google.android.gms.ads.admanager.AdManagerInterstitialAd
import com.google.android.gms.ads.admanager.AdManagerInterstitialAdLoadCallback
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.banner_outstream.R89PrebidSignals
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.interstitial.R89Interstitial
import com.calletra.sharedcore.domain_layer.adFormats.formats_utils.R89LoadError
import com.calletra.sharedcore.domain_layer.adFormats.formats_utils.R89PrebidAdPosition
import com.calletra.sharedcore.domain_layer.analytics.session_id.IDFAFactory
import com.calletra.sharedcore.domain_layer.frequency_cap.IFrequencyCap
import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil
import com.calletra.sharedcore.domain_layer.tools.option_selection_algorithms.OptionSelectorFactory
import com.calletra.sharedcore.os_layer.extensions.asString

import java.util.EnumSet
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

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
 * Android interstitial format that loads through Ad Manager or AdMob, depending on the unit id,
 * after gathering Amazon and Prebid demand, and shows in the Activity it was created with.
 */
class R89InterstitialAndroidImpl(
    private val activity: Activity,
    frequencyCap: IFrequencyCap,
    idfaFactory: IDFAFactory,
    optionSelectorFactory: OptionSelectorFactory,
) :
    R89Interstitial(frequencyCap, idfaFactory, optionSelectorFactory) {

    /**
     * The unit of the last load; paid events are tagged with it.
     */
    private var lastRequestedAdUnitId: String? = null
    /**
     * Rebuilt on every getPrebidDemand and nulled by osDestroy; a null value makes the Prebid
     * fetch return an empty map.
     */
    private var prebidInterstitialAdUnit: InterstitialAdUnit? = null
    /**
     * Rebuilt on every getAmazonDemand and nulled by osDestroy.
     */
    private var amazonAdRequest: DTBAdRequest? = null

    /**
     * An Ad Manager interstitial is also an InterstitialAd, so one field holds either.
     */
    private var interstitialAd: InterstitialAd? = null
    /**
     * Built by configure; every Ad Manager load adds its key-values to this same object.
     */
    private var adManagerAdRequest: AdManagerAdRequest? = null
    /**
     * Stays null unless configure saw an AdMob unit id; while it is null, AdMob loads stop at the
     * null check in loadAd.
     */
    private var adMobAdRequest: AdRequest? = null

    /**
     * Guards fetchPrebidSignals so the mapped signals below are computed only once.
     */
    private var alreadyFetchedPrebidSignals = false
    /**
     * These stay null until fetchPrebidSignals sets them; the Prebid parameters read them.
     */
    private var pbMimesFromR89: List<String>? = null
    private var pbPlacementFromR89: Signals.Placement? = null
    private var pbPlcmntFromR89: Signals.Plcmt? = null
    private var pbApiFromR89: List<Signals.Api>? = null
    private var pbPlaybackMethodFromR89: List<Signals.PlaybackMethod>? = null
    private var pbProtocolsFromR89: List<Signals.Protocols>? = null
    /**
     * UNDEFINED until fetchPrebidSignals runs.
     */
    private var pbAdPositionFromR89 = AdPosition.UNDEFINED

    /**
     * Builds the requests once. loadAd adds per-load targeting to these same objects.
     */
    override fun configure(adConfig: InterstitialAdConfiguration) {
        // Publisher signals travel as integer lists in the AdMobAdapter extras. The bundle is
        // attached even when empty.
        val extras = Bundle()
        // For example, key seg with values 3 and 7 is stored as an integer ArrayList of 3, 7 under
        // seg.
        adConfig.publisherProvidedSignals.forEach { (key, valueList) ->
            extras.putIntegerArrayList(key, ArrayList(valueList))
        }

        //process ad manager fields
        with(AdManagerAdRequest.Builder()) {
            // The content URL is set only when given, and neighbouring URLs only when the list is
            // non-empty.
            adConfig.gamContentUrl?.let { setContentUrl(it) }
            if (adConfig.gamNeighboringContentUrls.isNotEmpty()) {
                setNeighboringContentUrls(adConfig.gamNeighboringContentUrls)
            }
            // The same extras bundle goes to both requests.
            addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
            adManagerAdRequest = build()
        }

        //process admob fields (if applicable)
        if (adConfig.adMobUnitId != null) {
            // When no AdMob unit id is configured, adMobAdRequest keeps its current value, which
            // is null on a new instance.
            with(AdRequest.Builder()) {
                adConfig.gamContentUrl?.let { setContentUrl(it) }
                if (adConfig.gamNeighboringContentUrls.isNotEmpty()) {
                    setNeighboringContentUrls(adConfig.gamNeighboringContentUrls)
                }
                addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
                adMobAdRequest = build()
            }
        }
    }

    override suspend fun getAmazonDemand(tag: String, slotID: String): Map<String, String> {
        // Each call replaces the previous Amazon request.
        amazonAdRequest = DTBAdRequest(DTBAdNetworkInfo(DTBAdNetwork.GOOGLE_AD_MANAGER))
        // Requests a single 320x480 slot under the given Amazon slot id.
        amazonAdRequest?.setSizes(DTBAdSize(320, 480, slotID))

        // Resumes exactly once; a failure gives an empty map.
        return suspendCoroutine { cont ->
            val amazonAdRequest = amazonAdRequest
            // A null request, after osDestroy, resumes at once with an empty map.
            if (amazonAdRequest == null) {
                R89LogUtil.w(tag, "Amazon fetch demand failed -> R89Interstitial has been destroyed")
                cont.resume(emptyMap())
                return@suspendCoroutine
            }
            amazonAdRequest.loadAd(object : DTBAdCallback {
                override fun onFailure(amazonError: AmazonError) {
                    R89LogUtil.w(
                        tag,
                        "Amazon fetch demand failed -> Error code: ${amazonError.code} Error message: ${amazonError.message}"
                    )
                    cont.resume(emptyMap())
                }

                override fun onSuccess(amazonRequestResponse: DTBAdResponse) {
                    // The response's default video custom params are returned as they are, without
                    // building an Ad Manager request from them.
                    val keys = amazonRequestResponse.defaultVideoAdsRequestCustomParams
                    R89LogUtil.d(tag, "Amazon fetch demand result -> $keys")
                    cont.resume(keys)
                }
            })
        }
    }

    override suspend fun getPrebidDemand(
        tag: String,
        demandPlacementConfiguration: InterstitialPrebidConfiguration
    ): Map<String, String> {
        // The Prebid unit is created on the main dispatcher. A fresh unit replaces any earlier one
        // on each call.
        withContext(Dispatchers.Main) {
            // The unit may bid with both banner and video creatives.
            prebidInterstitialAdUnit = InterstitialAdUnit(
                demandPlacementConfiguration.pbConfigId,
                EnumSet.of(AdUnitFormat.BANNER, AdUnitFormat.VIDEO)
            )
        }
        // Must run before the parameters are built, because they read the fields it sets.
        fetchPrebidSignals(demandPlacementConfiguration)
        prebidInterstitialAdUnit?.also { unit ->
            unit.bannerParameters = BannerParameters().apply {
                api = pbApiFromR89
            }
            // All mapped values come from the first configuration seen, because fetchPrebidSignals
            // runs once.
            val params = VideoParameters(pbMimesFromR89)
            params.placement = pbPlacementFromR89
            params.plcmt = pbPlcmntFromR89
            params.api = pbApiFromR89
            params.setMaxBitrate(demandPlacementConfiguration.r89MaxBitrate)
            params.setMinBitrate(demandPlacementConfiguration.r89MinBitrate)
            params.setMaxDuration(demandPlacementConfiguration.r89MaxDuration)
            params.setMinDuration(demandPlacementConfiguration.r89MinDuration)
            params.playbackMethod = pbPlaybackMethodFromR89
            params.protocols = pbProtocolsFromR89
            unit.videoParameters = params
        }
        // The same GPID is used as both the ad slot and the gpid.
        prebidInterstitialAdUnit?.pbAdSlot = demandPlacementConfiguration.prebidGPID
        prebidInterstitialAdUnit?.setGpid(demandPlacementConfiguration.prebidGPID)
        prebidInterstitialAdUnit?.configuration?.adPosition = pbAdPositionFromR89
        // osDestroy can clear the unit while this function is suspended, so it is checked again
        // here and an empty map is returned instead of fetching.
        return suspendCoroutine { cont ->
            val prebidInterstitialAdUnit = prebidInterstitialAdUnit
            if (prebidInterstitialAdUnit == null) {
                R89LogUtil.w(tag, "Prebid fetch demand failed -> R89Interstitial has been destroyed")
                cont.resume(emptyMap())
                return@suspendCoroutine
            }
            // fetchDemand fills this map; on completion a copy is returned whatever the result
            // code, which is only logged.
            val targetingInfo: MutableMap<String, String> = HashMap()
            prebidInterstitialAdUnit.fetchDemand(targetingInfo, object : OnCompleteListener {
                override fun onComplete(resultCode: ResultCode) {
                    R89LogUtil.d(tag, "Prebid fetch demand result: $resultCode")
                    cont.resume(targetingInfo.toMap())
                }
            })
        }
    }

    /**
     * Call configure first, or the matching request is null and nothing loads.
     */
    override fun loadAd(tag: String, adUnitId: String, keyValuesToAdd: Map<String, String>) {
        // This is set before the id is matched, so even a load that makes no request changes the
        // id reported with later paid events.
        lastRequestedAdUnitId = adUnitId

        // An id that matches neither unit type makes no request and reports nothing to the
        // listener.
        if (isAdManagerUnitId(adUnitId)) {
            val adManagerAdRequest = adManagerAdRequest
            if (adManagerAdRequest == null) {
                R89LogUtil.e(tag, "AdManager Ad request is null.")
                return
            }
            // Targeting builds up on the stored request across loads, and a reused key takes the
            // newest value.
            keyValuesToAdd.forEach { (k, v) -> adManagerAdRequest.customTargeting.putString(k, v) }
            R89LogUtil.d(
                tag,
                "AdManager REQUEST ->\n" + adManagerAdRequest.asString(
                    activity.application, listOf(AdMobAdapter::class.java)
                )
            )
            // Loads with the application context, and both callbacks go to the shared handlers, so
            // Ad Manager and AdMob results are treated alike.
            AdManagerInterstitialAd.load(
                activity.application,
                adUnitId,
                adManagerAdRequest,
                object : AdManagerInterstitialAdLoadCallback() {
                    override fun onAdLoaded(ad: AdManagerInterstitialAd) {
                        super.onAdLoaded(ad)
                        onInterstitialLoaded(ad)
                    }

                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        super.onAdFailedToLoad(loadAdError)
                        onInterstitialFailedToLoad(loadAdError)
                    }
                }
            )
        } else if (isAdMobUnitId(adUnitId)) {
            val adMobAdRequest = adMobAdRequest
            if (adMobAdRequest == null) {
                R89LogUtil.e(tag, "AdMob Ad request is null.")
                return
            }
            // Targeting builds up on the stored AdMob request in the same way.
            keyValuesToAdd.forEach { (k, v) -> adMobAdRequest.customTargeting.putString(k, v) }
            R89LogUtil.d(
                tag,
                "AdMob REQUEST ->\n" + adMobAdRequest.asString(
                    activity.application, listOf(AdMobAdapter::class.java)
                )
            )
            // The AdMob path mirrors the Ad Manager one, with the same shared handlers.
            InterstitialAd.load(
                activity.application,
                adUnitId,
                adMobAdRequest,
                object : InterstitialAdLoadCallback() {
                    override fun onAdLoaded(ad: InterstitialAd) {
                        super.onAdLoaded(ad)
                        onInterstitialLoaded(ad)
                    }

                    override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                        super.onAdFailedToLoad(loadAdError)
                        onInterstitialFailedToLoad(loadAdError)
                    }
                }
            )
        }
    }

    override fun osShow(onError: (error: String) -> Unit) {
        val interstitialAd = interstitialAd
        // The ad is null when nothing has loaded, or when a failed load or osDestroy has dropped
        // it.
        if (interstitialAd == null) {
            onError("Interstitial ad is null.")
            return
        }
        // Any Throwable from show is reported through onError rather than thrown, with fallback
        // text when it has no message.
        try {
            interstitialAd.show(activity)
        } catch (t: Throwable) {
            onError(t.message ?: "Failed to show Interstitial Ad.")
        }
    }

    /**
     * The Prebid unit is stopped and destroyed and the Google ad is dropped; the built requests
     * and cached signals are kept.
     */
    override fun osDestroy() {
        prebidInterstitialAdUnit?.stopAutoRefresh()
        prebidInterstitialAdUnit?.destroy()
        prebidInterstitialAdUnit = null
        amazonAdRequest = null
        interstitialAd = null
    }

    //region Private Methods

    /**
     * Listeners are attached before onLoaded, so a show triggered by it already reports
     * impressions, clicks and revenue.
     */
    private fun onInterstitialLoaded(ad: InterstitialAd) {
        // Replaces any earlier ad, so osShow always shows the latest one.
        interstitialAd = ad
        ad.fullScreenContentCallback = createFullScreenListener()
        ad.onPaidEventListener = createPaidEventListener()
        internalEventListener.onLoaded()
    }

    private fun onInterstitialFailedToLoad(loadAdError: LoadAdError) {
        // Drops any earlier ad, so osShow after a failed load reports an error instead of showing
        // an older ad.
        interstitialAd = null
        internalEventListener.onFailedToLoad(R89LoadError(loadAdError.toString()))
    }

    private fun createFullScreenListener(): FullScreenContentCallback {
        // Each full-screen event is forwarded one to one, with showing reported as onOpen.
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
             * The show error is passed on as its toString text.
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

    /**
     * Reports the id that is current when the event fires, which can differ from the id that
     * loaded the ad.
     */
    private fun createPaidEventListener(): OnPaidEventListener {
        return OnPaidEventListener {
            // Micros to currency units, e.g. valueMicros 1,500,000 gives 1.5.
            val valueUSD = it.valueMicros.toDouble() / 1000000
            // The precision type and currency code are passed on as the SDK gives them.
            internalPaidEventListener.onPaidEvent(
                lastRequestedAdUnitId, valueUSD, it.precisionType, it.currencyCode
            )
        }
    }

    /**
     * Runs once per instance: signals from the first configuration are kept.
     */
    private fun fetchPrebidSignals(prebidConfig: InterstitialPrebidConfiguration) {
        if (alreadyFetchedPrebidSignals) {
            return
        }
        // The flag is set before the mapping, and nothing resets it, not even osDestroy.
        alreadyFetchedPrebidSignals = true
        // Every Prebid signal below is a one-to-one mapping of an R89 value onto the Prebid SDK
        // value.
        pbMimesFromR89 = prebidConfig.r89PrebidMimeTypes.map { it.mimeStr }
        // Each when has no else branch, so a value added to an R89 type stops compilation until it
        // is mapped both here and in the outstream's toPrebid functions.
        pbPlacementFromR89 = when (prebidConfig.r89PrebidSignalPlacement) {
            R89PrebidSignals.Placement.InStream -> Signals.Placement.InStream
            R89PrebidSignals.Placement.InBanner -> Signals.Placement.InBanner
            R89PrebidSignals.Placement.InArticle -> Signals.Placement.InArticle
            R89PrebidSignals.Placement.InFeed -> Signals.Placement.InFeed
            R89PrebidSignals.Placement.Interstitial -> Signals.Placement.Interstitial
            R89PrebidSignals.Placement.Slider -> Signals.Placement.Slider
            R89PrebidSignals.Placement.Floating -> Signals.Placement.Floating
        }
        pbPlcmntFromR89 = when (prebidConfig.r89PrebidSignalPlcmnt) {
            R89PrebidSignals.Plcmnt.InStream -> Signals.Plcmt.InStream
            R89PrebidSignals.Plcmnt.AccompanyingContent -> Signals.Plcmt.AccompanyingContent
            R89PrebidSignals.Plcmnt.Interstitial -> Signals.Plcmt.Interstitial
            R89PrebidSignals.Plcmnt.NoContent -> Signals.Plcmt.NoContent
            R89PrebidSignals.Plcmnt.Standalone -> Signals.Plcmt.Standalone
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
        // Replaces the UNDEFINED default set on the field.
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
    //endregion
}
