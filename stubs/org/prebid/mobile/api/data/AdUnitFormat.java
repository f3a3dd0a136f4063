// Stand-in for Prebid Mobile's AdUnitFormat (formats an InterstitialAdUnit may bid for).
package org.prebid.mobile.api.data;

public enum AdUnitFormat {
    BANNER,
    VIDEO
}
