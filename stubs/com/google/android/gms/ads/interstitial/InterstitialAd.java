// Stand-in for the Google Mobile Ads SDK class InterstitialAd: loads on the main looper (fails for a blank unit id)
// and shows a plain full-screen placeholder the user closes.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.StandIn;

public class InterstitialAd extends StandIn.FullScreenAd {
    protected InterstitialAd(String adUnitId) { super(adUnitId); }

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        // The context and request are ignored here, while the SDK uses both to fetch the ad.
        StandIn.deliver(adUnitId, callback, new InterstitialAd(adUnitId));
    }

    public void show(Activity activity) { showPlaceholder(activity, null); }
}
