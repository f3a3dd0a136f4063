// Stand-in for the Google Mobile Ads SDK class NativeAdOptions (+ Builder); no options are used.
package com.google.android.gms.ads.nativead;

public final class NativeAdOptions {
    private NativeAdOptions() {}

    public static final class Builder {
        public NativeAdOptions build() { return new NativeAdOptions(); }
    }
}
