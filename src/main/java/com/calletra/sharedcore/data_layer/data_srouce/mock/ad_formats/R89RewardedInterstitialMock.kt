/*
 * Supplies one fixed ad unit configuration for a rewarded interstitial, built from public constant
 * ids and a private signal map. The getter constructs a new AdUnitConfigScheme on each read and
 * converts the map with toJsonObject every time. Frequency capping is switched off, and the other
 * two cap values are zero.
 */
package com.calletra.sharedcore.data_layer.data_srouce.mock.ad_formats

import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.frequency_cap.FrequencyCapScheme
import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.unit_config.AdUnitConfigScheme
import com.calletra.sharedcore.data_layer.schemes_models.toJsonObject
import com.calletra.sharedcore.domain_layer.adFormats.Formats

class R89RewardedInterstitialMock {
    companion object{
        //RewardedInterstitial
        const val rewardedInterstitialR89configId = "generic-demo-rewarded-interstitial"
        /**
         * This is the same string as the video interstitial unit id in R89InterstitialMock, so
         * both mocks point at one unit and differ in their config ids.
         */
        const val rewardedInterstitialUnitId =
            "/21808260008/prebid-demo-app-original-api-video-interstitial"
        const val rewardedInterstitialConfigId = "prebid-demo-video-rewarded-320-480-original-api"

        /**
         * Has the same keys and values as the map in R89InterstitialMock but is a separate private
         * copy, so a change to one map does not reach the other.
         */
        private val testInterstitialDataMap = mapOf(
            "prebidMimes" to listOf(
                "vide/x-flv",
                "video/mp4",
                "video/3gp",
                "video/hls",
                "video/webm",
                "video/mov"),
            "prebidSignalPlacement" to "Interstitial",
            "prebidSignalPlcmnt" to "Interstitial",
            "prebidSignalApi" to listOf(
                "VPAID_1",
                "VPAID_2",
                "MRAID_1",
                "MRAID_2",
                "MRAID_3",
                "OMID_1",
                "ORMMA"),
            "prebidMaxBitrate" to 2000,
            "prebidMinBitrate" to 300,
            "prebidMaxDuration" to 120,
            "prebidMinDuration" to 5,
            "prebidSignalPlaybackMethod" to listOf("AutoPlaySoundOff", "EnterSoundOff"),
            "prebidSignalProtocols" to listOf(
                "VAST_2_0",
                "VAST_3_0",
                "VAST_4_0",
                "VAST_2_0_Wrapper",
                "VAST_3_0_Wrapper",
                "VAST_4_0_Wrapper"
            ),
            "amazonSlotId" to "AMAZON_SLOT_ID_PLACEHOLDER",
            "gamPublisherProvidedSignals" to mapOf(
                "IAB_AUDIENCE_1_1" to listOf(6, 284),
                "IAB_CONTENT_2_2" to listOf(4, 5, 6)
            ),
            "gamContentUrl" to "http://www.publisher.example",
            "gamNeighboringContentUrls" to listOf(
                "http://www.publisher.example",
                "http://www.google.com",
                "https://www.iab.com",
                "https://prebid.org"
            ),
            "prebidAdPosition" to 7,
            "prebidGPIDWithUniqueID" to false
        )

        /**
         * Uses Formats.REWARDED_INTERSTITIAL, unlike the two interstitial mocks. autoRefreshMillis
         * is not passed, so it keeps the scheme's default, while the native mock sets it to 0. The
         * two cap values after isCapped are passed by position, so their order must follow
         * FrequencyCapScheme's constructor.
         */
        val r89RewardedInterstitialMockData: AdUnitConfigScheme
            get() = AdUnitConfigScheme(
                r89configId = rewardedInterstitialR89configId,
                unitId = rewardedInterstitialUnitId,
                configId = rewardedInterstitialConfigId,
                formatTypeString = Formats.REWARDED_INTERSTITIAL,
                frequencyCapsList = FrequencyCapScheme(isCapped = false, 0, 0),
                customData = toJsonObject(testInterstitialDataMap)
            )
    }

}
