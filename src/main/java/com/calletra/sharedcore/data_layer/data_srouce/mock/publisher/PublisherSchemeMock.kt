/*
 * Assembles the complete fake PublisherScheme that ManagerRepositoryImpl.getPublisherInfo uses in
 * debug mode instead of calling PublisherDataSource. It takes every ad unit from the ad_formats
 * mocks, the Prebid test server account, host and timeout from ConfigBuilder, the session timer
 * default from SessionTracker and the geolocation settings from GeolocationSettingsMock. It then
 * describes one single-tag screen with AdScreenBuilder. The result still goes through every
 * validator and the scheme mapper, so a field here that a validator rejects makes getPublisherInfo
 * return a failure, just as a bad download would. customStatusEndPoint is left null, and the
 * mapper keeps it null.
 */
package com.calletra.sharedcore.data_layer.data_srouce.mock.publisher

import com.calletra.sharedcore.data_layer.data_srouce.mock.ad_formats.R89AppOpenInterstitialMock
import com.calletra.sharedcore.data_layer.data_srouce.mock.ad_formats.R89BannerMock
import com.calletra.sharedcore.data_layer.data_srouce.mock.ad_formats.R89BannerVideoOutstreamMock
import com.calletra.sharedcore.data_layer.data_srouce.mock.ad_formats.R89InfiniteScrollMock
import com.calletra.sharedcore.data_layer.data_srouce.mock.ad_formats.R89InterstitialMock
import com.calletra.sharedcore.data_layer.data_srouce.mock.ad_formats.R89NativeMock
import com.calletra.sharedcore.data_layer.data_srouce.mock.ad_formats.R89RewardedInterstitialMock
import com.calletra.sharedcore.data_layer.data_srouce.mock.geolocation_settings.GeolocationSettingsMock
import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.PublisherScheme
import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.consent_config.CMPScheme
import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.consent_config.SchemeCMPLibraryType
import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.prebid_server_config.PrebidServerConfigScheme
import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.session_id.SessionIDInDataScheme
import com.calletra.sharedcore.data_layer.schemes_models.pub_request.response.target_config_app.TargetConfigAppScheme
import com.calletra.sharedcore.domain_layer.analytics.session_id.SessionTracker
import com.calletra.sharedcore.domain_layer.config.AdScreenBuilder
import com.calletra.sharedcore.domain_layer.config.ConfigBuilder

/**
 * The fake local publisher configuration used in debug instead of the downloaded one: every mock
 * ad unit, the Prebid test server, the mock geolocation settings and one single-tag test screen.
 */
class PublisherSchemeMock {
    companion object {
        /**
         * Public, so other code can build the views the single-tag test screen places its ads in:
         * an Activity with this simple class name, holding views with these tags.
         */
        const val singleTagScreenName = "MainActivity"
        /**
         * Tag of the view the banner is placed inside. Because it is added with getAllWithTag =
         * false and an inside position, only one view with this tag is matched.
         */
        const val singleTagBannerWrapperTag = "r89_single_tag_banner"
        /**
         * Same arrangement as the banner tag, for the outstream ad.
         */
        const val singleTagOutstreamWrapperTag = "r89_single_tag_outstream"
        /**
         * The container tag handed to addInfiniteScroll; the item wrapper tag below is its second
         * argument.
         */
        const val singleTagInfiniteScrollTag = "r89_single_tag_infinite_scroll"
        const val singleTagInfiniteScrollItemWrapperTag = "r89_single_tag_infinite_scroll_item"
        /**
         * Passed as eventsToTrackButton while eventsToTrackTo is null, so the interstitial place
         * is tied to this button tag rather than to a screen target.
         */
        const val singleTagInterstitialButtonTag = "r89_single_tag_interstitial_button"

        /**
         * Only the name is fixed here; publisherId and appId come from the caller of
         * publisherSchemeMock.
         */
        private const val publisherName = "Debug Publisher"
        /**
         * Used with the DEFAULT CMP library, and the mapper's own comment says that library
         * requires cmpId and cmpCodeId. The mapper passes both values through unchanged.
         */
        private const val testCmpId = 0
        private const val testCmpCodeId = "YOUR_CMP_CODE_ID"
        /**
         * Handed to TargetConfigAppScheme as storeUrl, with testDomain below as domain.
         */
        private const val testStoreUrl = "https://store.example/app"
        private const val testDomain = "www.publisher.example"
        /**
         * Copied to PublisherScheme.amazonAppKey, which AmazonApsDataValidator receives along with
         * the rest of the scheme and the mapper passes on unchanged.
         */
        private const val testAmazonAppKey = "AMAZON_APP_KEY_PLACEHOLDER"

        /**
         * Builds a fresh configuration for the given publisher and app ids on each call.
         */
        fun publisherSchemeMock(publisherId: String, appId: String) = PublisherScheme(
            publisherId = publisherId,
            appId = appId,
            name = publisherName,
            unitConfigList = listOf(
                R89BannerMock.r89BannerMockData,
                R89BannerMock.r89CollapsibleBannerMockData,
                R89BannerMock.r89InlineAdaptiveBannerMockData,
                R89BannerVideoOutstreamMock.r89BannerVideoOutstreamMockData,
                R89InfiniteScrollMock.r89InfiniteScrollMockData,
                R89InterstitialMock.r89InterstitialMockData,
                R89InterstitialMock.r89VideoInterstitialMockData,
                R89RewardedInterstitialMock.r89RewardedInterstitialMockData,
                R89NativeMock.r89NativeMockData,
                R89AppOpenInterstitialMock.r89AppOpenInterstitialMockData,
            ),
            cmpData = CMPScheme(testCmpId, testCmpCodeId, SchemeCMPLibraryType.DEFAULT),
            prebidServerConfigData = PrebidServerConfigScheme(
                accountId = ConfigBuilder.TEST_SERVER_ACCOUNT_ID,
                host = ConfigBuilder.TEST_SERVER_HOST,
                customStatusEndPoint = null,
                serverTimeout = ConfigBuilder.PREBID_SERVER_TIMEOUT
            ),
            targetConfigAppData = TargetConfigAppScheme(storeUrl = testStoreUrl, domain = testDomain),
            sessionParamsV2 = SessionIDInDataScheme(SessionTracker.DEFAULT_SESSION_END_TIMER_DURATION),
            singleTagAdScreenData = listOf(
                AdScreenBuilder(isFragment = false, screenName = singleTagScreenName)
                    .addBanner(singleTagBannerWrapperTag, getAllWithTag = false, wrapperRelativePositionInside = true)
                    .addOutstream(singleTagOutstreamWrapperTag, getAllWithTag = false, wrapperRelativePositionInside = true)
                    .addInfiniteScroll(singleTagInfiniteScrollTag, singleTagInfiniteScrollItemWrapperTag)
                    .addInterstitial(eventsToTrackTo = null, eventsToTrackButton = singleTagInterstitialButtonTag)
                    .getAdScreenData()
            ),
            geolocationSettingsData = GeolocationSettingsMock.geolocationSettingsMock,
            amazonAppKey = testAmazonAppKey,
        )
    }
}
