/*
 * Runs an outstream video slot on Android. configure builds one Ad Manager request and sets up the
 * view. getAmazonDemand and getPrebidDemand each suspend until their SDK answers and return
 * targeting key-values, turning failures into empty maps. loadAd merges the chosen key-values into
 * the stored request and loads the view, so configure must run first. Ad events from the view go
 * to the shared internalEventListener, and osDestroy tears down the view and both demand units and
 * nulls the fields that the demand calls check before fetching.
 */
package com.calletra.sharedcore.os_layer.formats_impl.banner_outstream

import android.content.Context
import android.os.Bundle
import android.view.View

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
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.admanager.AdManagerAdRequest
import com.google.android.gms.ads.admanager.AdManagerAdView
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.banner_outstream.R89BannerVideoOutstream
import com.calletra.sharedcore.domain_layer.adFormats.formats_impl.banner_outstream.R89PrebidSignals
import com.calletra.sharedcore.domain_layer.adFormats.formats_utils.R89LoadError
import com.calletra.sharedcore.domain_layer.adFormats.formats_utils.R89PrebidAdPosition
import com.calletra.sharedcore.domain_layer.analytics.session_id.IDFAFactory
import com.calletra.sharedcore.domain_layer.frequency_cap.IFrequencyCap
import com.calletra.sharedcore.domain_layer.log_tool.R89LogUtil
import com.calletra.sharedcore.domain_layer.wrapper_features.IR89Wrapper
import com.calletra.sharedcore.os_layer.extensions.asString
import com.calletra.sharedcore.os_layer.extensions.toMap

import java.util.EnumSet

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

import org.prebid.mobile.BannerAdUnit
import org.prebid.mobile.OnCompleteListener
import org.prebid.mobile.Signals
import org.prebid.mobile.VideoParameters
import org.prebid.mobile.api.data.AdUnitFormat
import org.prebid.mobile.rendering.models.AdPosition

/**
 * Android side of the outstream: the Prebid demand comes from a banner ad unit bidding for video,
 * and the ad is an Ad Manager view of the desired size.
 */
class R89BannerVideoOutstreamAndroidImpl(
    context: Context,
    r89Wrapper: IR89Wrapper,
    frequencyCap: IFrequencyCap,
    idfaFactory: IDFAFactory,
) : R89BannerVideoOutstream(r89Wrapper, frequencyCap, idfaFactory) {

    companion object {
        private const val TAG = "R89BannerVideoOutstream"
    }

    /**
     * This is a nullable var so osDestroy can drop it; here it is only passed to the request log
     * dump.
     */
    private var context: Context? = context
    /**
     * Created once with the object and reused by every load; getView hands out this same instance.
     */
    private val adManagerAdView = AdManagerAdView(context)
    /**
     * Built by configure and kept for all later loads, which add their targeting to it.
     */
    private var adManagerAdRequest: AdManagerAdRequest? = null

    /**
     * Replaced on each demand call and nulled by osDestroy.
     */
    private var prebidAdUnit: BannerAdUnit? = null
    private var amazonAdUnit: DTBAdRequest? = null

    override fun configure(adConfig: OutstreamAdConfiguration) {
        val requestBuilder = AdManagerAdRequest.Builder()
        val extras = Bundle()
        // Publisher signals become integer lists in an extras bundle for the AdMob adapter; for
        // example, key seg with values 1 and 2 is stored as an ArrayList of 1, 2 under seg.
        adConfig.publisherProvidedSignals.forEach { signal ->
            extras.putIntegerArrayList(signal.key, ArrayList(signal.value))
        }
        // The content URL is set only when given, and neighbouring URLs only when the list is
        // non-empty.
        adConfig.gamContentUrl?.let { requestBuilder.setContentUrl(it) }
        if (adConfig.gamNeighboringContentUrls.isNotEmpty()) {
            requestBuilder.setNeighboringContentUrls(adConfig.gamNeighboringContentUrls)
        }
        // The extras are attached even when no signals were given.
        requestBuilder.addNetworkExtrasBundle(AdMobAdapter::class.java, extras)
        adManagerAdRequest = requestBuilder.build()

        // The unit id set here is replaced by the one passed to each loadAd.
        adManagerAdView.adUnitId = adConfig.adManagerUnitId
        // One fixed size, adConfig.width by adConfig.height.
        adManagerAdView.setAdSizes(AdSize(adConfig.width, adConfig.height))
        adManagerAdView.adListener = createListener()
        // View.generateViewId gives an id that does not clash with resource ids.
        adManagerAdView.id = View.generateViewId()
    }

    /**
     * Never throws for demand failures: a destroyed outstream or no bid resolves to an empty map.
     */
    override suspend fun getAmazonDemand(tag: String, amazonSlotId: String, width: Int, height: Int): Map<String, String> {
        // Each call builds a new Amazon request, dropping any earlier one, for a single slot of
        // width by height under amazonSlotId.
        amazonAdUnit = DTBAdRequest(DTBAdNetworkInfo(DTBAdNetwork.GOOGLE_AD_MANAGER))
        amazonAdUnit?.setSizes(DTBAdSize(width, height, amazonSlotId))
        return suspendCoroutine { continuation ->
            val amazonAdUnit = amazonAdUnit
            // The field is read into a local first; if osDestroy has already nulled it, the call
            // resumes at once with an empty map.
            if (amazonAdUnit == null) {
                R89LogUtil.w(tag, "Amazon fetch demand failed -> R89BannerVideoOutstream has been destroyed")
                continuation.resume(mapOf())
                return@suspendCoroutine
            }
            amazonAdUnit.loadAd(object : DTBAdCallback {
                override fun onFailure(amazonError: AdError) {
                    R89LogUtil.w(tag, "Amazon fetch demand failed -> ${amazonError.code}: ${amazonError.message}")
                    continuation.resume(mapOf())
                }

                override fun onSuccess(amazonRequestResponse: DTBAdResponse) {
                    // On success the response is turned into an Ad Manager request through
                    // DTBAdUtil, and only that request's custom targeting is returned, as strings
                    // via Bundle.toMap.
                    val amazonGamRequest = DTBAdUtil.createAdManagerAdRequestBuilder(amazonRequestResponse).build()
                    R89LogUtil.d(tag, "Amazon fetch demand result ->\n$amazonGamRequest")
                    continuation.resume(amazonGamRequest.customTargeting.toMap())
                }
            })
            // Auto refresh is paused right after the fetch is issued; the coroutine stays
            // suspended until onFailure or onSuccess resumes it.
            amazonAdUnit.pauseAutoRefresh()
        }
    }

    override suspend fun getPrebidDemand(tag: String, prebidConfig: OutstreamPrebidConfiguration): Map<String, String> {
        // Only the unit's creation runs on the main dispatcher; the rest of the function continues
        // on the caller's dispatcher.
        withContext(Dispatchers.Main) {
            // Each call replaces any earlier unit; this one bids for video only, at
            // prebidConfig.width by prebidConfig.height.
            prebidAdUnit = BannerAdUnit(
                prebidConfig.pbConfigId,
                prebidConfig.width,
                prebidConfig.height,
                EnumSet.of(AdUnitFormat.VIDEO),
            )
        }
        prebidAdUnit?.also { unit ->
            val params = VideoParameters(prebidConfig.r89PrebidMimeTypes.map { it.mimeStr })
            params.placement = toPrebid(prebidConfig.r89PrebidSignalPlacement)
            params.plcmt = toPrebid(prebidConfig.r89PrebidSignalPlcmnt)
            params.api = prebidConfig.r89PrebidSignalApi.map { toPrebid(it) }
            params.setMaxBitrate(prebidConfig.r89MaxBitrate)
            params.setMinBitrate(prebidConfig.r89MinBitrate)
            params.setMaxDuration(prebidConfig.r89MaxDuration)
            params.setMinDuration(prebidConfig.r89MinDuration)
            params.playbackMethod = prebidConfig.r89PrebidSignalPlaybackMethod.map { toPrebid(it) }
            params.protocols = prebidConfig.r89PrebidSignalProtocols.map { toPrebid(it) }
            unit.videoParameters = params
            // prebidGPID serves as both the ad slot and the GPID.
            unit.pbAdSlot = prebidConfig.prebidGPID
            unit.gpid = prebidConfig.prebidGPID
            unit.adPosition = toPrebid(prebidConfig.r89PrebidAdPosition)
        }
        return suspendCoroutine { continuation ->
            val prebidAdUnit = prebidAdUnit
            // This is the same destroyed check as in getAmazonDemand: a null unit resumes with an
            // empty map.
            if (prebidAdUnit == null) {
                R89LogUtil.w(tag, "Prebid fetch demand failed -> R89BannerVideoOutstream has been destroyed")
                continuation.resume(mapOf())
                return@suspendCoroutine
            }
            // fetchDemand fills this map; a copy is handed back, empty when there is no bid.
            val prebidKeyValues = hashMapOf<String, String>()
            prebidAdUnit.fetchDemand(
                prebidKeyValues,
                OnCompleteListener { result ->
                    R89LogUtil.d(tag, "Prebid fetch demand result: $result")
                    // Resumes with a copy of the map whatever the result code, which is only
                    // logged.
                    continuation.resume(prebidKeyValues.toMap())
                },
            )
            // Auto refresh is stopped right after the single fetch is issued.
            prebidAdUnit.stopAutoRefresh()
        }
    }

    /**
     * The key-values go into the stored request's targeting, so a reused key is overwritten.
     */
    override fun loadAd(tag: String, keyValuesToAdd: Map<String, String>, adUnitId: String) {
        // The field is read once, so the null check and the load use the same request.
        val request = adManagerAdRequest
        if (request == null) {
            // A missing request, which happens when configure has not run, is only logged; the
            // listener gets no failure.
            R89LogUtil.e(tag, "AdManager Ad request is null.")
            return
        }
        keyValuesToAdd.forEach { (key, value) -> request.customTargeting.putString(key, value) }
        R89LogUtil.d(tag, "AdManager REQUEST ->\n${request.asString(context, listOf(AdMobAdapter::class.java))}")
        // The unit id given here replaces the one set by configure, so each load can target a
        // different unit.
        adManagerAdView.adUnitId = adUnitId
        adManagerAdView.loadAd(request)
    }

    /**
     * Returns the one view created with this object, typed Any for the platform-neutral base
     * class.
     */
    override fun getView(): Any = adManagerAdView

    override fun osInvalidate() {
        adManagerAdView.invalidate()
    }

    override fun osDestroy() {
        // After this call, the log dump in loadAd receives a null context.
        context = null
        adManagerAdView.destroy()
        prebidAdUnit?.destroy()
        // Demand calls that reach their null check after this point resume with empty maps instead
        // of fetching.
        prebidAdUnit = null
        amazonAdUnit?.stop()
        amazonAdUnit = null
    }

    private fun createListener() = object : AdListener() {
        override fun onAdLoaded() {
            super.onAdLoaded()
            // The served size, when known, is reported through onLayoutChange before onLoaded;
            // with no size, only onLoaded fires.
            adManagerAdView.adSize?.let { internalEventListener.onLayoutChange(it.width, it.height) }
            internalEventListener.onLoaded()
        }

        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
            super.onAdFailedToLoad(loadAdError)
            // The SDK error is passed on as its toString text.
            internalEventListener.onFailedToLoad(R89LoadError(loadAdError.toString()))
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

    //----------------------------------------------------------------
    // region R89 signals to Prebid signals, one to one

    private fun toPrebid(placement: R89PrebidSignals.Placement): Signals.Placement = when (placement) {
        R89PrebidSignals.Placement.InStream -> Signals.Placement.InStream
        R89PrebidSignals.Placement.InBanner -> Signals.Placement.InBanner
        R89PrebidSignals.Placement.InArticle -> Signals.Placement.InArticle
        R89PrebidSignals.Placement.InFeed -> Signals.Placement.InFeed
        R89PrebidSignals.Placement.Interstitial -> Signals.Placement.Interstitial
        R89PrebidSignals.Placement.Slider -> Signals.Placement.Slider
        R89PrebidSignals.Placement.Floating -> Signals.Placement.Floating
    }

    /**
     * Like every mapping in this region, this when has no else branch, so adding a value to the
     * R89 type stops compilation until it is mapped.
     */
    private fun toPrebid(plcmnt: R89PrebidSignals.Plcmnt): Signals.Plcmt = when (plcmnt) {
        R89PrebidSignals.Plcmnt.InStream -> Signals.Plcmt.InStream
        R89PrebidSignals.Plcmnt.AccompanyingContent -> Signals.Plcmt.AccompanyingContent
        R89PrebidSignals.Plcmnt.Interstitial -> Signals.Plcmt.Interstitial
        R89PrebidSignals.Plcmnt.NoContent -> Signals.Plcmt.NoContent
        R89PrebidSignals.Plcmnt.Standalone -> Signals.Plcmt.Standalone
    }

    private fun toPrebid(api: R89PrebidSignals.Api): Signals.Api = when (api) {
        R89PrebidSignals.Api.VPAID_1 -> Signals.Api.VPAID_1
        R89PrebidSignals.Api.VPAID_2 -> Signals.Api.VPAID_2
        R89PrebidSignals.Api.MRAID_1 -> Signals.Api.MRAID_1
        R89PrebidSignals.Api.MRAID_2 -> Signals.Api.MRAID_2
        R89PrebidSignals.Api.MRAID_3 -> Signals.Api.MRAID_3
        R89PrebidSignals.Api.OMID_1 -> Signals.Api.OMID_1
        R89PrebidSignals.Api.ORMMA -> Signals.Api.ORMMA
    }

    private fun toPrebid(playbackMethod: R89PrebidSignals.PlaybackMethod): Signals.PlaybackMethod = when (playbackMethod) {
        R89PrebidSignals.PlaybackMethod.AutoPlaySoundOn -> Signals.PlaybackMethod.AutoPlaySoundOn
        R89PrebidSignals.PlaybackMethod.AutoPlaySoundOff -> Signals.PlaybackMethod.AutoPlaySoundOff
        R89PrebidSignals.PlaybackMethod.ClickToPlay -> Signals.PlaybackMethod.ClickToPlay
        R89PrebidSignals.PlaybackMethod.MouseOver -> Signals.PlaybackMethod.MouseOver
        R89PrebidSignals.PlaybackMethod.EnterSoundOn -> Signals.PlaybackMethod.EnterSoundOn
        R89PrebidSignals.PlaybackMethod.EnterSoundOff -> Signals.PlaybackMethod.EnterSoundOff
    }

    private fun toPrebid(protocol: R89PrebidSignals.Protocols): Signals.Protocols = when (protocol) {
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

    private fun toPrebid(position: R89PrebidAdPosition): AdPosition = when (position) {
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
    //endregion
}
