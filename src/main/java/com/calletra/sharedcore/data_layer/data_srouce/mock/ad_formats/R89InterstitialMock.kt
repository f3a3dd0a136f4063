/*
 * Supplies two fixed ad unit configurations for interstitial ads, a display one and a video one,
 * built from constant ids held in the companion object. Each is a property whose getter constructs
 * a new AdUnitConfigScheme on every read, so no two callers get the same instance. Only the
 * display config carries the custom signal map, converted to a JSON object by toJsonObject on each
 * read. Both use Formats.INTERSTITIAL, so the video variant differs from the display one only in
 * its ids and missing custom data.
 */
package com.calletra.sharedcore.data_layer.data_srouce.mock.ad_formats

import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.unit_config.AdUnitConfigScheme
import com.calletra.sharedcore.data_layer.schemes_models.toJsonObject
import com.calletra.sharedcore.domain_layer.adFormats.Formats

class R89InterstitialMock {
    /**
     * Everything sits on the companion, so callers read
     * R89InterstitialMock.r89InterstitialMockData directly without creating an instance.
     */
    companion object{
        //Interstitial
        const val interstitialR89configId = "generic-demo-display-interstitial"
        /**
         * Only the two r89 config ids are public; the unit and config ids stay private and reach
         * callers only inside the built schemes.
         */
        private const val interstitialUnitId =
            "/21808260008/prebid-demo-app-original-api-display-interstitial"
        private const val interstitialConfigId = "prebid-demo-display-interstitial-320-480"


        //VideoInterstitial
        const val videoInterstitialR89configId = "generic-demo-video-interstitial"
        /**
         * The video interstitial has its own unit id and config id, but its scheme still uses the
         * interstitial format type.
         */
        private const val videoInterstitialUnitId =
            "/21808260008/prebid-demo-app-original-api-video-interstitial"
        private const val videoInterstitialConfigId = "prebid-demo-video-interstitial-320-480-original-api"

        /**
         * The values mix strings, integers, a boolean, lists and one nested map, so toJsonObject
         * has to handle each of those kinds. Bitrate and duration each come as a min and max pair,
         * for example 300 and 2000 for bitrate.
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
         * Display config, the only one here with customData, so any change to
         * testInterstitialDataMap shows up only in this scheme.
         */
        val r89InterstitialMockData: AdUnitConfigScheme
            get() {
                return AdUnitConfigScheme(
                    r89configId = interstitialR89configId,
                    unitId = interstitialUnitId,
                    configId = interstitialConfigId,
                    formatTypeString = Formats.INTERSTITIAL,
                    customData = toJsonObject(testInterstitialDataMap)
                )
            }


        /**
         * No customData argument is passed, so that field keeps whatever default
         * AdUnitConfigScheme gives it.
         */
        val r89VideoInterstitialMockData: AdUnitConfigScheme
            get() {
                return AdUnitConfigScheme(
                    r89configId = videoInterstitialR89configId,
                    unitId = videoInterstitialUnitId,
                    configId = videoInterstitialConfigId,
                    formatTypeString = Formats.INTERSTITIAL
                )
            }
    }

}
