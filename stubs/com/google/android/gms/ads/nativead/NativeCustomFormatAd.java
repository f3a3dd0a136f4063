// Stand-in for the Google Mobile Ads SDK type NativeCustomFormatAd (+ its listeners); the stand-in serves no custom-format ads.
package com.google.android.gms.ads.nativead;

/**
 * Unlike the SDK's interface, this one declares no asset, click or impression methods, only the
 * two listener types.
 */
public interface NativeCustomFormatAd {
    interface OnCustomFormatAdLoadedListener {
        void onCustomFormatAdLoaded(NativeCustomFormatAd ad);
    }

    interface OnCustomClickListener {
        void onCustomClick(NativeCustomFormatAd ad, String assetName);
    }
}
