// Stand-in for the Google Play services class AdvertisingIdClient (+ Info): a random UUID made once per device and
// kept in the app's private storage (SharedPreferences "gms_ads_identifier"); ad tracking is not limited.
package com.google.android.gms.ads.identifier;

import android.content.Context;
import android.content.SharedPreferences;
import java.util.UUID;

public final class AdvertisingIdClient {
    private AdvertisingIdClient() {}

    /**
     * Unlike Play services, the id here is kept per app rather than per device, and calls on the
     * main thread are not refused.
     */
    public static synchronized Info getAdvertisingIdInfo(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("gms_ads_identifier", Context.MODE_PRIVATE);
        String id = prefs.getString("advertising_id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("advertising_id", id).commit();
        }
        return new Info(id, false);
    }

    public static final class Info {
        private final String id;
        private final boolean limitAdTrackingEnabled;

        public Info(String id, boolean limitAdTrackingEnabled) {
            this.id = id;
            this.limitAdTrackingEnabled = limitAdTrackingEnabled;
        }

        public String getId() { return id; }
        public boolean isLimitAdTrackingEnabled() { return limitAdTrackingEnabled; }
    }
}
