// Stand-in for the Google Mobile Ads SDK class AppOpenAd (+ AppOpenAdLoadCallback): loads on the main looper (fails
// for a blank unit id) and shows a plain full-screen placeholder the user closes. Takes AdRequest or AdManagerAdRequest.
package com.google.android.gms.ads.appopen;

import android.app.Activity;
import android.content.Context;
import com.google.android.gms.ads.AdLoadCallback;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.StandIn;

public class AppOpenAd extends StandIn.FullScreenAd {
    private AppOpenAd(String adUnitId) { super(adUnitId); }

    public static void load(Context context, String adUnitId, AdRequest request, AppOpenAdLoadCallback callback) {
        // Context and request go unused in this stub, while the SDK needs both to fetch an ad.
        StandIn.deliver(adUnitId, callback, new AppOpenAd(adUnitId));
    }

    public void show(Activity activity) { showPlaceholder(activity, null); }

    public abstract static class AppOpenAdLoadCallback extends AdLoadCallback<AppOpenAd> {
    }
}
