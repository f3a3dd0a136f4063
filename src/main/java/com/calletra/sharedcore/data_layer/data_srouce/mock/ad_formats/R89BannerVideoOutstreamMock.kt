/*
 * Supplies one video outstream banner unit config, rebuilt on each read, which PublisherSchemeMock
 * puts into the fake publisher's unit list. Unlike the banner mocks, it passes no customData and
 * no autoRefreshMillis.
 */
package com.calletra.sharedcore.data_layer.data_srouce.mock.ad_formats

import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.unit_config.AdUnitConfigScheme
import com.calletra.sharedcore.domain_layer.adFormats.Formats
import com.calletra.sharedcore.domain_layer.config.ConfigBuilder

/**
 * Fixed 300×250 video outstream unit config for use as mock data.
 */
class R89BannerVideoOutstreamMock {
    companion object {
        /**
         * Its own unit and Prebid config ids, separate from the ones the banner mocks share.
         */
        private const val outstreamUnitId = "/21808260008/prebid-demo-original-api-video-banner"
        private const val outstreamConfigId = "prebid-demo-video-outstream-original-api"

        /**
         * Each read builds a fresh AdUnitConfigScheme. The ad is not refreshed.
         */
        val r89BannerVideoOutstreamMockData: AdUnitConfigScheme
            get() = AdUnitConfigScheme(
                r89configId = ConfigBuilder.VIDEO_OUTSTREAM_TEST_R89_CONFIG_ID,
                unitId = outstreamUnitId,
                configId = outstreamConfigId,
                formatTypeString = Formats.VIDEO_OUTSTREAM_BANNER
            )
    }
}
