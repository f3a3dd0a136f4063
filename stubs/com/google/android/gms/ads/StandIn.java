// Stand-in helper shared by the Google Mobile Ads SDK stand-ins (the real SDK has no such class): posting to
// the main looper, the ad unit id check, the "Ad" placeholder view and the closable full-screen placeholder.
package com.google.android.gms.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

public final class StandIn {
    public static final String DOMAIN = "com.google.android.gms.ads";
    private static final int MATCH = FrameLayout.LayoutParams.MATCH_PARENT;
    private static final int WRAP = FrameLayout.LayoutParams.WRAP_CONTENT;

    private StandIn() {}

    public static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    /** The error a load gets for a blank or null ad unit id, or null when the id can be loaded. */
    public static LoadAdError unitIdError(String adUnitId) {
        if (adUnitId != null && !adUnitId.trim().isEmpty()) return null;
        return new LoadAdError(AdRequest.ERROR_CODE_INVALID_REQUEST, "Invalid ad unit ID: \"" + adUnitId + "\".", DOMAIN);
    }

    /** Loads a full-screen ad asynchronously: the callback gets the ad, or an error for a blank unit id. */
    public static <T> void deliver(String adUnitId, AdLoadCallback<T> callback, T ad) {
        // The load never leaves the device. Whatever the request, the ad arrives on a later
        // main-looper turn, and only a blank unit id fails. The SDK instead fetches the ad over
        // the network and can also fail for no fill or network errors.
        post(() -> {
            LoadAdError error = unitIdError(adUnitId);
            if (error != null) callback.onAdFailedToLoad(error);
            else callback.onAdLoaded(ad);
        });
    }

    public static int px(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** One solid colour with the word "Ad" centred. */
    public static TextView placeholder(Context context) {
        TextView view = new TextView(context);
        view.setText("Ad");
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(0xFF607D8B);
        return view;
    }

    /** Base of the full-screen ads: shows the placeholder screen once, in a dialog the user closes. */
    public abstract static class FullScreenAd {
        private final String adUnitId;
        private FullScreenContentCallback fullScreenContentCallback;
        private OnPaidEventListener onPaidEventListener;
        private boolean shown;

        protected FullScreenAd(String adUnitId) { this.adUnitId = adUnitId; }

        public FullScreenContentCallback getFullScreenContentCallback() { return fullScreenContentCallback; }
        public void setFullScreenContentCallback(FullScreenContentCallback callback) { fullScreenContentCallback = callback; }
        public OnPaidEventListener getOnPaidEventListener() { return onPaidEventListener; }
        /**
         * Kept but not called here, while the SDK calls it when the ad is estimated to have earned
         * money.
         */
        public void setOnPaidEventListener(OnPaidEventListener listener) { onPaidEventListener = listener; }

        /** onClosed runs when the user closes the screen, before the dismissed callback. */
        protected void showPlaceholder(Activity activity, Runnable onClosed) {
            FullScreenContentCallback callback = fullScreenContentCallback;
            if (shown) {
                if (callback != null) {
                    callback.onAdFailedToShowFullScreenContent(new AdError(1, "The ad has already been shown.", DOMAIN));
                }
                return;
            }
            shown = true;
            Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            FrameLayout root = new FrameLayout(activity);
            root.addView(placeholder(activity), MATCH, MATCH);
            Button close = new Button(activity);
            close.setText("Close");
            close.setOnClickListener(v -> dialog.dismiss());
            root.addView(close, new FrameLayout.LayoutParams(WRAP, WRAP, Gravity.TOP | Gravity.END));
            dialog.setContentView(root);
            dialog.setOnDismissListener(d -> {
                if (onClosed != null) onClosed.run();
                if (fullScreenContentCallback != null) fullScreenContentCallback.onAdDismissedFullScreenContent();
            });
            dialog.show();
            if (callback != null) {
                callback.onAdShowedFullScreenContent();
                callback.onAdImpression();
            }
        }
    }
}
