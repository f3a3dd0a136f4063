/*
 * Supplies the infinite scroll unit config, rebuilt on each read, that PublisherSchemeMock adds to
 * the fake publisher's units. It sets no autoRefreshMillis, and its customData lists two sizes
 * where the banner mocks list one.
 */
package com.calletra.sharedcore.data_layer.data_srouce.mock.ad_formats

import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.unit_config.AdUnitConfigScheme
import com.calletra.sharedcore.data_layer.schemes_models.toJsonObject
import com.calletra.sharedcore.domain_layer.adFormats.Formats
import com.calletra.sharedcore.domain_layer.config.ConfigBuilder

/**
 * Fixed infinite scroll unit config for use as mock data: its item ads are 320×50 or 300×250
 * banners.
 */
class R89InfiniteScrollMock {
    companion object {
        /**
         * Holds the same value as R89BannerMock's unit id, so the infinite scroll items and the
         * banners use the same unit.
         */
        private const val infiniteScrollUnitId = "/21808260008/prebid_demo_app_original_api_banner"
        /**
         * Kept apart from R89BannerMock's constant even though the value matches; changing one
         * does not change the other.
         */
        private const val infiniteScrollConfigId = "prebid-demo-banner-320-50"

        /**
         * Each read builds a fresh AdUnitConfigScheme.
         */
        val r89InfiniteScrollMockData: AdUnitConfigScheme
            get() = AdUnitConfigScheme(
                r89configId = ConfigBuilder.INFINITE_SCROLL_TEST_R89_CONFIG_ID,
                unitId = infiniteScrollUnitId,
                configId = infiniteScrollConfigId,
                formatTypeString = Formats.INFINITE_SCROLL,
                customData = toJsonObject(mapOf(
                    "sizes" to listOf(
                        mapOf("width" to 320, "height" to 50),
                        mapOf("width" to 300, "height" to 250)
                    )
                ))
            )
    }
}
