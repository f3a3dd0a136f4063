/*
 * Supplies three banner unit configs that share one unit id, one Prebid config id, the 320×50 size
 * and the 30000 ms refresh, and differ only in r89configId and in the extra keys of customData.
 * PublisherSchemeMock reads each getter when it builds the fake publisher's unit list. Because
 * every read rebuilds the object, each built configuration gets its own copies.
 */
package com.calletra.sharedcore.data_layer.data_srouce.mock.ad_formats

import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.unit_config.AdUnitConfigScheme
import com.calletra.sharedcore.data_layer.schemes_models.toJsonObject
import com.calletra.sharedcore.domain_layer.adFormats.Formats
import com.calletra.sharedcore.domain_layer.config.ConfigBuilder

/**
 * Fixed display banner unit configs for use as mock data: a plain 320×50 banner, a collapsible
 * one and an inline adaptive one, all on the same units.
 */
class R89BannerMock {
    companion object {
        /**
         * Shared by all three configs. The mapper stores it as gamUnitId.
         */
        private const val bannerUnitId = "/21808260008/prebid_demo_app_original_api_banner"
        private const val bannerConfigId = "prebid-demo-banner-320-50"
        /**
         * 30000 ms, so one refresh every 30 seconds. The mapper keeps it as autoRefreshMillis and
         * would put -1 there if it were missing.
         */
        private const val bannerAutoRefreshMillis = 30000

        /**
         * One width/height map. toJsonObject turns it into the "sizes" entry of customData for all
         * three configs.
         */
        private val bannerSizes = listOf(mapOf("width" to 320, "height" to 50))

        /**
         * Each read builds a fresh AdUnitConfigScheme.
         */
        val r89BannerMockData: AdUnitConfigScheme
            get() = AdUnitConfigScheme(
                r89configId = ConfigBuilder.BANNER_TEST_R89_CONFIG_ID,
                unitId = bannerUnitId,
                configId = bannerConfigId,
                formatTypeString = Formats.BANNER,
                autoRefreshMillis = bannerAutoRefreshMillis,
                customData = toJsonObject(mapOf("sizes" to bannerSizes))
            )

        /**
         * The same as the plain banner, plus "collapsiblePosition" set to "BOTTOM" in customData.
         */
        val r89CollapsibleBannerMockData: AdUnitConfigScheme
            get() = AdUnitConfigScheme(
                r89configId = ConfigBuilder.COLLAPSIBLE_BANNER_TEST_R89_CONFIG_ID,
                unitId = bannerUnitId,
                configId = bannerConfigId,
                formatTypeString = Formats.BANNER,
                autoRefreshMillis = bannerAutoRefreshMillis,
                customData = toJsonObject(mapOf(
                    "sizes" to bannerSizes,
                    "collapsiblePosition" to "BOTTOM"
                ))
            )

        /**
         * The same as the plain banner, plus "isInlineAdaptive" set to true in customData.
         */
        val r89InlineAdaptiveBannerMockData: AdUnitConfigScheme
            get() = AdUnitConfigScheme(
                r89configId = ConfigBuilder.INLINE_ADAPTIVE_BANNER_TEST_R89_CONFIG_ID,
                unitId = bannerUnitId,
                configId = bannerConfigId,
                formatTypeString = Formats.BANNER,
                autoRefreshMillis = bannerAutoRefreshMillis,
                customData = toJsonObject(mapOf(
                    "sizes" to bannerSizes,
                    "isInlineAdaptive" to true
                ))
            )
    }
}
