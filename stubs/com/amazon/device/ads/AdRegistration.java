// Stand-in for the Amazon APS SDK class AdRegistration: keeps the set-up values; there is no bidding service here.
package com.amazon.device.ads;

import android.content.Context;
import java.util.HashMap;
import java.util.Map;

public final class AdRegistration {
    private static AdRegistration instance;
    static String appKey;
    static Context context;
    static String[] mraidSupportedVersions;
    static MRAIDPolicy mraidPolicy;
    static boolean geoLocation;
    static boolean logging;
    static boolean testing;
    static final Map<String, String> customAttributes = new HashMap<>();

    private AdRegistration() {}

    /**
     * This stub only stores the app key and context, while the real SDK also starts its
     * initialization here.
     */
    public static synchronized AdRegistration getInstance(String appKey, Context context) {
        AdRegistration.appKey = appKey;
        AdRegistration.context = context;
        if (instance == null) instance = new AdRegistration();
        return instance;
    }

    public static void setMRAIDSupportedVersions(String[] versions) { mraidSupportedVersions = versions; }
    public static void setMRAIDPolicy(MRAIDPolicy policy) { mraidPolicy = policy; }
    public static void useGeoLocation(boolean enabled) { geoLocation = enabled; }
    public static void enableLogging(boolean enabled) { logging = enabled; }
    public static void enableTesting(boolean enabled) { testing = enabled; }
    public static void addCustomAttribute(String name, String value) { customAttributes.put(name, value); }
}
