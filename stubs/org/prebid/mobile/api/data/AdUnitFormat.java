// Stand-in for Prebid Mobile's AdUnitFormat (formats a BannerAdUnit or InterstitialAdUnit may bid for).
package org.prebid.mobile.api.data;

public enum AdUnitFormat {
    BANNER,
    VIDEO
}
