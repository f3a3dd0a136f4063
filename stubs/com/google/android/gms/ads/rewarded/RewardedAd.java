// Stand-in for the Google Mobile Ads SDK class RewardedAd: loads on the main looper (fails for a blank unit id) and
// shows a plain full-screen placeholder; closing it grants the reward (1 "reward"). Takes AdRequest or AdManagerAdRequest.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.StandIn;

public class RewardedAd extends StandIn.FullScreenAd {
    private final RewardItem rewardItem = new RewardItem(1, "reward");

    private RewardedAd(String adUnitId) { super(adUnitId); }

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        StandIn.deliver(adUnitId, callback, new RewardedAd(adUnitId));
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        // Any close earns the reward here, while the SDK rewards only after the viewing
        // requirement is met.
        showPlaceholder(activity, () -> {
            if (listener != null) listener.onUserEarnedReward(rewardItem);
        });
    }
}
