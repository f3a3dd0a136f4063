// Stand-in for the Amazon APS SDK class DTBAdUtil: turns a bid response into an Ad Manager request builder
// (the stand-in's responses carry no key-values, so the builder is plain).
package com.amazon.device.ads;

import com.google.android.gms.ads.admanager.AdManagerAdRequest;

public final class DTBAdUtil {
    private DTBAdUtil() {}

    public static AdManagerAdRequest.Builder createAdManagerAdRequestBuilder(DTBAdResponse response) {
        return new AdManagerAdRequest.Builder();
    }
}
