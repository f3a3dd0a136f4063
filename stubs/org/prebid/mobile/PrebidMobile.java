// Stand-in for Prebid Mobile's PrebidMobile (static SDK set-up). Values are only kept; nothing is
// sent anywhere.
package org.prebid.mobile;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.prebid.mobile.api.data.InitializationStatus;

public class PrebidMobile {
    private static volatile String accountId = "";
    private static volatile Host host = Host.createCustomHost("");
    private static volatile String customStatusEndpoint;
    private static volatile int timeoutMillis = 2000;

    private PrebidMobile() {}

    public static void setPrebidServerAccountId(String id) { accountId = id == null ? "" : id; }

    public static void setPrebidServerHost(Host newHost) { host = newHost == null ? Host.createCustomHost("") : newHost; }

    public static void setCustomStatusEndpoint(String url) { customStatusEndpoint = url; }

    public static void setTimeoutMillis(int millis) { timeoutMillis = millis; }

    /** Reports SUCCEEDED on the main looper. */
    public static void initializeSdk(Context context, SdkInitializationListener listener) {
        if (listener == null) return;
        // The stub always reports SUCCEEDED without contacting any host, while Prebid Mobile
        // checks the server status and can report failure.
        new Handler(Looper.getMainLooper()).post(
                () -> listener.onInitializationComplete(InitializationStatus.SUCCEEDED));
    }
}
