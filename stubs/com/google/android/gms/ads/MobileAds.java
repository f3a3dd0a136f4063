// Stand-in for the Google Mobile Ads SDK class MobileAds: initialisation (no adapters), the request configuration,
// app volume, and plain closable dialogs in place of the ad inspector and the debug menu (creative preview).
package com.google.android.gms.ads;

import android.app.AlertDialog;
import android.content.Context;
import java.util.List;

public final class MobileAds {
    private static RequestConfiguration requestConfiguration = new RequestConfiguration.Builder().build();
    private static float appVolume = 1f;
    private static boolean appMuted;

    private MobileAds() {}

    /**
     * A no-op here, whereas the SDK's initialize starts the SDK and its mediation adapters.
     */
    public static void initialize(Context context) {}

    public static void setRequestConfiguration(RequestConfiguration configuration) { requestConfiguration = configuration; }

    public static void setAppVolume(float volume) { appVolume = volume; }

    public static void setAppMuted(boolean muted) { appMuted = muted; }

    public static void openAdInspector(Context context, OnAdInspectorClosedListener listener) {
        List<String> ids = requestConfiguration.getTestDeviceIds();
        String text = ids.isEmpty() ? "No test devices." : "Test devices:\n" + String.join("\n", ids);
        showScreen(context, "Ad inspector", text, () -> {
            if (listener != null) listener.onAdInspectorClosed(null);
        });
    }

    public static void openDebugMenu(Context context, String adUnitId) {
        showScreen(context, "Creative preview", "Ad unit: " + adUnitId, () -> {});
    }

    private static void showScreen(Context context, String title, String text, Runnable onClosed) {
        new AlertDialog.Builder(context)
            .setTitle(title)
            .setMessage(text)
            .setPositiveButton("Close", null)
            .setOnDismissListener(dialog -> onClosed.run())
            .show();
    }
}
