// Stand-in for the Google Mobile Ads SDK class NativeAd: the headline "Ad" and placeholder media; the other assets
// are absent (null). Reports its impression once a NativeAdView showing it is visible.
package com.google.android.gms.ads.nativead;

import android.graphics.drawable.Drawable;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.MediaContent;

public class NativeAd {
    private final AdListener adListener;
    private final MediaContent mediaContent = new MediaContent();
    private boolean impressionRecorded;
    private boolean destroyed;

    /**
     * This public constructor taking a listener exists only in the stub; the SDK's NativeAd is
     * abstract and reaches apps through an AdLoader.
     */
    public NativeAd(AdListener adListener) { this.adListener = adListener; }

    public MediaContent getMediaContent() { return mediaContent; }
    public String getHeadline() { return "Ad"; }
    public Image getIcon() { return null; }
    public String getAdvertiser() { return null; }
    public Double getStarRating() { return null; }
    public String getBody() { return null; }
    public String getPrice() { return null; }
    public String getStore() { return null; }
    public String getCallToAction() { return null; }

    public void destroy() { destroyed = true; }

    void recordImpression() {
        if (impressionRecorded || destroyed) return;
        impressionRecorded = true;
        if (adListener != null) adListener.onAdImpression();
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }
}
