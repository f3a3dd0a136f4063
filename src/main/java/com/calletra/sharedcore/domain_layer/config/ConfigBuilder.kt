/*
 * Holds shared constants in a companion object, so they are read without creating an instance: a
 * timeout, server hosts and status address, a test account id, one global key-value map, and the
 * config id strings stamped onto placements. AdScreenBuilder reads the banner, outstream, infinite
 * scroll and interstitial ids from here.
 */
package com.calletra.sharedcore.domain_layer.config

class ConfigBuilder {
    companion object{
        private const val TAG = "ConfigBuilder"
        /**
         * Stays internal to the module and holds exactly one fixed entry, with both its key and
         * its value as strings.
         */
        internal val globalCustomKeyValues: Map<String, String> = mapOf("r89_sdk" to "true")

        const val PREBID_SERVER_TIMEOUT: Int = 30000
        const val TEST_SERVER_ACCOUNT_ID: String = "YOUR_PREBID_TEST_ACCOUNT_ID"
        const val TEST_SERVER_HOST: String = "https://prebid-server-test-j.prebid.org/openrtb2/auction"
        const val PRODUCTION_PREBID_SERVER = "https://ib.adnxs.com/openrtb2/prebid"
        const val PRODUCTION_PREBID_SERVER_STATUS = "https://ib.adnxs.com/status"
        /**
         * Each id is the first argument of an AdPlaceScheme, so changing a value here changes what
         * every matching add call produces.
         */
        const val BANNER_TEST_R89_CONFIG_ID: String = "320-50-generic-demo-display-banner"
        const val COLLAPSIBLE_BANNER_TEST_R89_CONFIG_ID: String = "320-50-generic-demo-display-banner-collapsible"
        const val INLINE_ADAPTIVE_BANNER_TEST_R89_CONFIG_ID: String = "demo-inline-adaptive-banner"
        const val VIDEO_OUTSTREAM_TEST_R89_CONFIG_ID: String = "300-250-generic-demo-outstream-banner"
        const val INFINITE_SCROLL_TEST_R89_CONFIG_ID: String = "display-outstream-demo-infinite-scroll"
        const val INTERSTITIAL_TEST_R89_CONFIG_ID: String= "generic-demo-display-interstitial"
        const val VIDEO_INTERSTITIAL_TEST_R89_CONFIG_ID: String= "generic-demo-video-interstitial"
        const val REWARDED_INTERSTITIAL_TEST_R89_CONFIG_ID: String= "generic-demo-rewarded-interstitial"
        const val NATIVE_TEST_R89_CONFIG_ID: String = "generic-demo-native"
    }
}
