/*
 * Supplies a fixed app-open interstitial ad unit configuration made from hardcoded ids and a map
 * of bidding, targeting, retry and expiration settings. The companion's getter wraps these values
 * in an AdUnitConfigScheme. It converts the settings map to a JSON object with toJsonObject on
 * every read.
 */
package com.calletra.sharedcore.data_layer.data_srouce.mock.ad_formats

import com.calletra.sharedcore.data_layer.schemes_models.toJsonObject
import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.unit_config.AdUnitConfigScheme
import com.calletra.sharedcore.domain_layer.adFormats.Formats

class R89AppOpenInterstitialMock {
    companion object {
        /**
         * Public while the unit and config ids stay private, so code outside the companion can
         * refer to this id directly.
         */
        const val interstitialR89configId = "open-app-interstitial"
        private const val interstitialUnitId = "/00000000000/example/app-open"
        private const val interstitialConfigId = "dummy-id"

        /**
         * mapOf keeps the last value for a repeated key, so prebidAdPosition resolves to 1 rather
         * than 7. The values mix strings, numbers, lists and a nested map. The expiration entry is
         * 240 × 60 × 1000 = 14,400,000 ms, which is four hours, and it is held as a Long like the
         * 30 s and 2 min retry intervals.
         */
        private val testInterstitialDataMap = mapOf(
            "prebidMimes" to listOf("vide/x-flv", "video/mp4", "video/3gp", "video/hls", "video/webm", "video/mov"),
            "prebidSignalPlacement" to "Interstitial",
            "prebidSignalApi" to listOf("VPAID_1", "VPAID_2", "MRAID_1", "MRAID_2", "MRAID_3", "OMID_1", "ORMMA"),
            "prebidMaxBitrate" to 2000,
            "prebidMinBitrate" to 300,
            "prebidMaxDuration" to 120,
            "prebidMinDuration" to 5,
            "prebidSignalPlaybackMethod" to listOf("AutoPlaySoundOff", "EnterSoundOff"),
            "prebidSignalProtocols" to listOf("VAST_2_0", "VAST_3_0", "VAST_4_0", "VAST_2_0_Wrapper", "VAST_3_0_Wrapper", "VAST_4_0_Wrapper"),

            "amazonSlotId" to "00000000-0000-0000-0000-000000000000",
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
            "prebidGPIDWithUniqueID" to false,

            "maxRetriesIfFailsToLoad" to 2,
            "foregroundEventsToShow" to 2,
            "foregroundEventsToRest" to 1,
            "retryShortIntervalInMillis" to 30000L,
            "retryLongIntervalInMillis" to 120000L,
            "timeUntilAdExpirationInMillis" to 240L * 60L * 1000L,

            // Later entries override the earlier values for the same keys
            "prebidAdPosition" to 1,
            "prebidGPIDWithUniqueID" to false
        )

        /**
         * This is a computed getter, so each access builds a new AdUnitConfigScheme and a new JSON
         * object instead of caching one.
         */
        val r89AppOpenInterstitialMockData: AdUnitConfigScheme
            get() {
                return AdUnitConfigScheme(
                    r89configId = interstitialR89configId,
                    unitId = interstitialUnitId,
                    configId = interstitialConfigId,
                    formatTypeString = Formats.APP_OPEN_INTERSTITIAL,
                    customData = testInterstitialDataMap.toJsonObject()
                )
            }
    }
}
