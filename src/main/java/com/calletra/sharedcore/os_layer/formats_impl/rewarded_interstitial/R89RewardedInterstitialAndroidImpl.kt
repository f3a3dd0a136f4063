/*
 * Builds Google Ad Manager and AdMob rewarded requests, gathers Prebid video demand, loads and
 * shows a RewardedAd, and forwards its events to the base class listeners. configure must run
 * first: it builds the request objects that loadAd later fills with key-values and sends.
 * getPrebidDemand creates a Prebid unit and returns its targeting map, which the caller can pass
 * into loadAd. lastRequestedAdUnitId is shared state: loadAd sets it, and the load callback,
 * osShow and the paid listener all read it to choose the Ad Manager or AdMob slot. osDestroy drops
 * the Prebid unit and both loaded ads.
 */
package com.calletra.sharedcore.os_layer.formats_impl.rewarded_interstitial

import android.app.Activity
import android.os.Bundle

import com.google.ads.mediation.admob.AdMobAdapter
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.OnPaidEventListener
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.rewarded.RewardedAd
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.banner_outstream.R89PrebidSignals
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.rewarded_interstitial.R89RewardedInterstitial
import com.calletra.sharedcore.domain_layer.adFormats.formats_utils.R89LoadError
import com.calletra.sharedcore.domain_layer.adFormats.formats_utils.R89PrebidAdPosition
import com.calletra.sharedcore.domain_layer.analytics.session_id.IDFAFactory
import com.calletra.sharedcore.domain_layer.frequency_cap.IFrequencyCap
import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil
import com.calletra.sharedcore.domain_layer.tools.option_selection_algorithms.OptionSelectorFactory
import com.calletra.sharedcore.os_layer.extensions.asString

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.prebid.mobile.OnCompleteListener
import org.prebid.mobile.ResultCode
import org.prebid.mobile.RewardedVideoAdUnit
import org.prebid.mobile.Signals
import org.prebid.mobile.VideoParameters
import org.prebid.mobile.rendering.models.AdPosition

/**
 * Keeps one loaded ad per network; which one is used depends only on the most recent ad unit id
 * passed to loadAd.
 */
class R89RewardedInterstitialAndroidImpl(
    private val activity: Activity,
    frequencyCap: IFrequencyCap,
    idfaFactory: IDFAFactory,
    optionSelectorFactory: OptionSelectorFactory,
) :
    R89RewardedInterstitial(frequencyCap, idfaFactory, optionSelectorFactory) {

    /**
     * Set on every loadAd call before the network check, so an id that matches neither network is
     * still stored and later makes osShow do nothing.
     */
    private var lastRequestedAdUnitId: String? = null
    /**
     * Replaced on each getPrebidDemand call and nulled by osDestroy; getPrebidDemand returns an
     * empty map when it finds this null.
     */
    private var prebidRewardAdUnit: RewardedVideoAdUnit? = null

    /**
     * Filled only by the load callback and cleared by a failed load or osDestroy.
     */
    private var adManagerRewardedAd: RewardedAd? = null
    /**
     * Built once in configure and reused by every Ad Manager loadAd call.
     */
    private var adManagerAdRequest: AdManagerAdRequest? = null
    private var adMobRewardedAd: RewardedAd? = null
    /**
     * Stays null unless configure saw an adMobUnitId, in which case AdMob loads log an error and
     * return.
     */
    private var adMobAdRequest: AdRequest? = null

    /**
     * Makes the Prebid signal mapping run only once, so later calls keep the first config's signal
     * values even if prebidConfig changes.
     */
    private var alreadyFetchedPrebidSignals = false
    private var pbMimesFromR89: List<String>? = null
    private var pbPlacementFromR89: Signals.Placement? = null
    private var pbPlcmntFromR89: Signals.Plcmt? = null
    private var pbApiFromR89: List<Signals.Api>? = null
    private var pbPlaybackMethodFromR89: List<Signals.PlaybackMethod>? = null
    private var pbProtocolsFromR89: List<Signals.Protocols>? = null
    /**
     * Remains UNDEFINED until fetchPrebidSignals runs.
     */
    private var pbAdPositionFromR89 = AdPosition.UNDEFINED

    /**
     * Builds both request objects from the same publisher signals and content URLs; the AdMob
     * request is built only when an AdMob unit id is configured.
     */
    override fun configure(adConfig: RewardedGoogleAdConfiguration) {
        //process ad manager fields
        with(AdManagerAdRequest.Builder()) {
            // Each signal key maps to a list of integers, e.g. "seg" to [3, 7] becomes an integer
            // ArrayList [3, 7] under "seg" in the extras bundle.
            val adMobExtras = Bundle()
            if (adConfig.publisherProvidedSignals.isNotEmpty()) {
                adConfig.publisherProvidedSignals.forEach { (key, valueList) ->
                    adMobExtras.putIntegerArrayList(key, ArrayList(valueList))
                }
            }
            // The content URL is set only when one is configured; neighboring URLs are set only
            // when the list is not empty.
            adConfig.gamContentUrl?.let { setContentUrl(it) }
            if (adConfig.gamNeighboringContentUrls.isNotEmpty()) {
                setNeighboringContentUrls(adConfig.gamNeighboringContentUrls)
            }
            // The extras bundle is attached even when it holds no signals.
            addNetworkExtrasBundle(AdMobAdapter::class.java, adMobExtras)
            adManagerAdRequest = build()
        }

        //process admob fields (if applicable)
        if (adConfig.adMobUnitId != null) {
            // Same steps as the Ad Manager block, so both requests carry identical signals and
            // URLs.
            with(AdRequest.Builder()) {
                val adMobExtras = Bundle()
                if (adConfig.publisherProvidedSignals.isNotEmpty()) {
                    adConfig.publisherProvidedSignals.forEach { (key, valueList) ->
                        adMobExtras.putIntegerArrayList(key, ArrayList(valueList))
                    }
                }
                adConfig.gamContentUrl?.let { setContentUrl(it) }
                if (adConfig.gamNeighboringContentUrls.isNotEmpty()) {
                    setNeighboringContentUrls(adConfig.gamNeighboringContentUrls)
                }
                addNetworkExtrasBundle(AdMobAdapter::class.java, adMobExtras)
                adMobAdRequest = build()
            }
        }
    }

    /**
     * Suspends until Prebid finishes fetching demand, then returns the targeting key-values it
     * produced, or an empty map if the unit was destroyed before the fetch.
     */
    override suspend fun getPrebidDemand(
        tag: String,
        prebidConfig: RewardedPrebidConfiguration
    ): Map<String, String> {

        // The Prebid unit is created on the main dispatcher; the rest of the setup runs in the
        // caller's context.
        withContext(Dispatchers.Main) {
            prebidRewardAdUnit = RewardedVideoAdUnit(prebidConfig.pbConfigId)
        }
        // Must run before the video parameters are built, because they read the pb*FromR89 fields
        // that this call fills in on first use.
        fetchPrebidSignals(prebidConfig)
        prebidRewardAdUnit?.also { unit ->
            val params = VideoParameters(pbMimesFromR89)
            params.placement = pbPlacementFromR89
            params.plcmt = pbPlcmntFromR89
            params.api = pbApiFromR89
            // Bitrate and duration limits are read from prebidConfig on every call, unlike the
            // signal fields, which are cached.
            params.setMaxBitrate(prebidConfig.r89MaxBitrate)
            params.setMinBitrate(prebidConfig.r89MinBitrate)
            params.setMaxDuration(prebidConfig.r89MaxDuration)
            params.setMinDuration(prebidConfig.r89MinDuration)
            params.playbackMethod = pbPlaybackMethodFromR89
            params.protocols = pbProtocolsFromR89
            unit.videoParameters = params
        }
        // The same GPID value is used as both the ad slot and the gpid.
        prebidRewardAdUnit?.pbAdSlot = prebidConfig.prebidGPID
        prebidRewardAdUnit?.setGpid(prebidConfig.prebidGPID)
        prebidRewardAdUnit?.configuration?.adPosition = pbAdPositionFromR89
        // Checks the unit again inside the suspension because osDestroy may have nulled it while
        // this coroutine was switching threads.
        return suspendCoroutine { cont ->
            if (prebidRewardAdUnit == null) {
                R89LogUtil.w(tag, "Prebid fetch demand failed -> R89Rewarded has been destroyed")
                cont.resume(emptyMap())
                return@suspendCoroutine
            }
            // fetchDemand writes targeting keys into this map, and a copy is returned when it
            // completes.
            val targetingInfo: MutableMap<String, String> = HashMap()
            prebidRewardAdUnit!!.fetchDemand(targetingInfo, object : OnCompleteListener {
                override fun onComplete(resultCode: ResultCode) {
                    R89LogUtil.d(tag, "Prebid fetch demand result: $resultCode")
                    // Resumes with whatever keys were written, whatever the result code, so a
                    // failed fetch usually yields an empty map instead of an exception.
                    cont.resume(targetingInfo.toMap())
                }
            })
        }
    }

    /**
     * Sends the stored request for whichever network the id belongs to; an id matching neither
     * network loads nothing and reports no error.
     */
    override fun loadAd(
        tag: String, adUnitId: String, keyValuesToAdd: Map<String, String>
    ) {
        lastRequestedAdUnitId = adUnitId

        if (isAdManagerUnitId(adUnitId)) {
            if (adManagerAdRequest == null) {
                R89LogUtil.e(tag, "AdManager Ad request is null.")
                return
            }
            // Adds the given key-values to the stored request's custom targeting; a key that is
            // already present takes the new value.
            adManagerAdRequest!!.customTargeting.apply {
                keyValuesToAdd.forEach { (k, v) ->
                    putString(k, v)
                }
            }
            R89LogUtil.d(
                tag,
                "AdManager REQUEST ->\n" + adManagerAdRequest!!.asString(
                    activity.application, listOf(
                        AdMobAdapter::class.java
                    )
                )
            )
            // Uses the application context to load; a new load callback is created for each
            // request.
            RewardedAd.load(
                activity.application,
                adUnitId,
                adManagerAdRequest!!,
                createAdListener()
            )
        } else if (isAdMobUnitId(adUnitId)) {
            if (adMobAdRequest == null) {
                R89LogUtil.e(tag, "AdMob Ad request is null.")
                return
            }
            adMobAdRequest!!.customTargeting.apply {
                keyValuesToAdd.forEach { (k, v) ->
                    putString(k, v)
                }
            }
            R89LogUtil.d(
                tag,
                "AdMob REQUEST ->\n" + adMobAdRequest!!.asString(
                    activity.application, listOf(
                        AdMobAdapter::class.java
                    )
                )
            )
            // Mirrors the Ad Manager branch, using the AdMob request.
            RewardedAd.load(
                activity.application,
                adUnitId,
                adMobAdRequest!!,
                createAdListener()
            )
        }
    }

    /**
     * Shows the loaded ad for the network of the most recent request and reports the reward
     * through the internal listener; onError is called when there is no id or no loaded ad.
     */
    override fun osShow(onError: (String) -> Unit) {
        // A local copy lets the null check smart-cast the value used below.
        val lastRequestedAdUnitId = lastRequestedAdUnitId
        if (lastRequestedAdUnitId == null) {
            onError("Last requested ad unit is null.")
            return
        }

        if (isAdManagerUnitId(lastRequestedAdUnitId)) {
            if (adManagerRewardedAd != null) {
                // The lambda is the reward callback; it passes the reward amount and type to the
                // base class listener.
                adManagerRewardedAd!!.show(activity) {
                    getInternalEventListener().onRewardEarned(
                        it.amount, it.type
                    )
                }
            } else {
                onError("Ad manager interstitial adView is null.")
            }
        } else if (isAdMobUnitId(lastRequestedAdUnitId)) {
            if (adMobRewardedAd != null) {
                adMobRewardedAd!!.show(activity) {
                    getInternalEventListener().onRewardEarned(
                        it.amount, it.type
                    )
                }
            } else {
                onError("AdMob interstitial adView is null.")
            }
        }
    }

    /**
     * Only the Prebid unit and the loaded ads are released; the built requests and
     * lastRequestedAdUnitId remain, so loadAd can still run afterward.
     */
    override fun osDestroy() {
        prebidRewardAdUnit?.stopAutoRefresh()
        prebidRewardAdUnit?.destroy()
        prebidRewardAdUnit = null
        adManagerRewardedAd = null
        adMobRewardedAd = null
    }

    //region Private Methods

    private fun createAdListener(): RewardedAdLoadCallback {
        return object : RewardedAdLoadCallback() {
            override fun onAdLoaded(rewardedAd: RewardedAd) {
                super.onAdLoaded(rewardedAd)
                // The slot is chosen from the id at callback time, so a newer loadAd call made
                // before this load finishes decides where the ad is stored.
                val lastRequestedAdUnitId = lastRequestedAdUnitId
                if (lastRequestedAdUnitId == null) {
                    R89LogUtil.e("Rewarded", "Last requested ad unit is null when ad loaded.")
                    return
                }
                if (isAdManagerUnitId(lastRequestedAdUnitId)) {
                    adManagerRewardedAd = rewardedAd
                    // The full-screen and paid listeners are attached here, so every stored ad
                    // reports impressions, clicks and revenue.
                    adManagerRewardedAd!!.fullScreenContentCallback = createFullScreenListener()
                    adManagerRewardedAd!!.onPaidEventListener = createPaidEventListener()
                } else if (isAdMobUnitId(lastRequestedAdUnitId)) {
                    adMobRewardedAd = rewardedAd
                    adMobRewardedAd!!.fullScreenContentCallback = createFullScreenListener()
                    adMobRewardedAd!!.onPaidEventListener = createPaidEventListener()
                }
                // onLoaded is reported even when the id matched neither network and the ad was not
                // stored.
                getInternalEventListener().onLoaded()
            }

            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                super.onAdFailedToLoad(loadAdError)
                val errorString = loadAdError.toString()
                // A failure clears both slots, so a previously loaded ad from either network is
                // dropped.
                adManagerRewardedAd = null
                adMobRewardedAd = null
                getInternalEventListener().onFailedToLoad(R89LoadError(errorString))
            }
        }
    }

    private fun createFullScreenListener(): FullScreenContentCallback {
        // Forwards each full-screen event one to one to the matching internal listener method; the
        // error is passed as its string form.
        return object : FullScreenContentCallback() {
            override fun onAdImpression() {
                super.onAdImpression()
                getInternalEventListener().onImpression()
            }

            override fun onAdClicked() {
                super.onAdClicked()
                getInternalEventListener().onClick()
            }

            override fun onAdDismissedFullScreenContent() {
                super.onAdDismissedFullScreenContent()
                getInternalEventListener().onAdDismissedFullScreenContent()
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                super.onAdFailedToShowFullScreenContent(adError)
                getInternalEventListener().onAdFailedToShowFullScreen(adError.toString())
            }

            override fun onAdShowedFullScreenContent() {
                super.onAdShowedFullScreenContent()
                getInternalEventListener().onOpen()
            }
        }
    }

    private fun createPaidEventListener(): OnPaidEventListener {
        return OnPaidEventListener {
            // valueMicros is divided by one million, e.g. 1,250,000 becomes 1.25, and is sent with
            // the reported precision and currency code.
            val valueUSD = it.valueMicros.toDouble() / 1000000
            getInternalPaidEventListener().onPaidEvent(
                lastRequestedAdUnitId, valueUSD, it.precisionType, it.currencyCode
            )
        }
    }

    /**
     * Converts the configured R89 signal values into Prebid SDK types and stores them in the
     * pb*FromR89 fields for getPrebidDemand.
     */
    private fun fetchPrebidSignals(prebidConfig: RewardedPrebidConfiguration) {
        // The flag is set before any mapping, so the guard holds from the first call onward.
        if (alreadyFetchedPrebidSignals) {
            return
        } else {
            alreadyFetchedPrebidSignals = true
        }
        // Only the MIME strings are kept, in configured order; an empty config gives an empty
        // list.
        pbMimesFromR89 = prebidConfig.r89PrebidMimeTypes.map { it.mimeStr }
        // Each when covers every value of the R89 enum and maps it to the Prebid constant of the
        // same name.
        pbPlacementFromR89 =
            when (prebidConfig.r89PrebidSignalPlacement) {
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
        // List signals are mapped element by element, so order and duplicates are kept.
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
        // Replaces the UNDEFINED default with the configured position, which can itself be
        // UNDEFINED.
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
