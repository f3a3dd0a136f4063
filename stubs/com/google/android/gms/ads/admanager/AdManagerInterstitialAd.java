// Stand-in for the Google Mobile Ads SDK class AdManagerInterstitialAd: an Ad Manager interstitial (see InterstitialAd).
package com.google.android.gms.ads.admanager;

import android.content.Context;
import com.google.android.gms.ads.StandIn;
import com.google.android.gms.ads.interstitial.InterstitialAd;

public class AdManagerInterstitialAd extends InterstitialAd {
    protected AdManagerInterstitialAd(String adUnitId) { super(adUnitId); }

    public static void load(Context context, String adUnitId, AdManagerAdRequest request,
                            AdManagerInterstitialAdLoadCallback callback) {
        // The context and request are ignored here, while the SDK uses both to fetch the ad.
        StandIn.deliver(adUnitId, callback, new AdManagerInterstitialAd(adUnitId));
    }
}
