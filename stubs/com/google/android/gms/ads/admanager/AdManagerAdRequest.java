// Stand-in for the Google Mobile Ads SDK class AdManagerAdRequest (+ Builder): an Ad Manager request, kept like AdRequest.
package com.google.android.gms.ads.admanager;

import com.google.android.gms.ads.AdRequest;

public final class AdManagerAdRequest extends AdRequest {
    private AdManagerAdRequest(Builder builder) { super(builder); }

    /**
     * Adds no Ad Manager settings here, unlike the SDK's builder, which takes custom targeting and
     * a publisher-provided id.
     */
    public static final class Builder extends AdRequest.Builder {
        @Override
        public AdManagerAdRequest build() { return new AdManagerAdRequest(this); }
    }
}
